package app.core.mobile.forward.dialog;

/**
 * The forward dialog of a page (the page keeps one while it is shown).
 */
public class ForwardDialog {
}
