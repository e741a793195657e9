/*
 * Chains HtmlConverter instances: each conversion passes the text through every converter in the
 * order they were added, feeding each one's output to the next. The Builder collects converters,
 * and the constructor copies them into a copy-on-write list.
 */
package app.web.attachment;

import attachment.html.HtmlConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeTextConverter implements HtmlConverter {
    public List<HtmlConverter> converters = new CopyOnWriteArrayList<>();

    public CompositeTextConverter(List<HtmlConverter> converters) {
        this.converters.addAll(converters);
    }

    @Override
    public String toIframes(String input) {
        try {
            for (HtmlConverter converter : converters) {
                input = converter.toIframes(input);
            }
            return input;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toAttachments(String input) {
        try {
            for (HtmlConverter converter : converters) {
                input = converter.toAttachments(input);
            }
        } catch (Throwable e) {
            // Unlike toIframes, the text is kept as converted up to the failing step: with
            // converters A then B, a throw in B returns A's output.
            e.printStackTrace();
        }
        return input;
    }

    public static class Builder {
        public List<HtmlConverter> converters = new ArrayList<>();

        public Builder() {
        }

        public Builder add(HtmlConverter converter) {
            this.converters.add(converter);
            return this;
        }

        public CompositeTextConverter build() {
            // The constructor copies the builder's list, so calling add after build does not
            // change a converter already built.
            return new CompositeTextConverter(converters);
        }
    }
}
