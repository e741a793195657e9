package attachment.html;

/**
 * Converts between attachment markup and iframe markup in both directions.
 */
public interface HtmlConverter {
    //附件 -》iframe
    String toIframes(String html);
    //iframe -》 附件
    String toAttachments(String html);
}
