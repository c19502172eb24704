/*
 * Wraps an AlertDialog.Builder behind static calls that take the dialog first and return it, so
 * setup reads as a chain ending in show. Texts come either from the given CharSequence or from a
 * resource id. Clicks are passed through listener, which hands the callback this wrapper rather
 * than the platform's DialogInterface.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

/**
 * A dialog over AlertDialog.Builder. A null text takes the resource's text. A button's click, when
 * there is one, gets this builder; every button closes the dialog. The last int of each call is
 * the caller's and means nothing here, nor do the arguments that the callers pass as null.
 */
public final class DialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;

    /**
     * The style and mask arguments are ignored; only the context is kept, for resource lookups in
     * text.
     */
    public DialogBuilder(Context context, Object style, int mask) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder setTitle(DialogBuilder dialog, int titleRes, CharSequence text, int mask) {
        dialog.builder.setTitle(dialog.text(titleRes, text));
        return dialog;
    }

    public static DialogBuilder setMessage(DialogBuilder dialog, int messageRes, CharSequence text, Object args, int mask) {
        dialog.builder.setMessage(dialog.text(messageRes, text));
        return dialog;
    }

    public static DialogBuilder setPositiveButton(DialogBuilder dialog, int textRes, CharSequence text,
            Function1<? super DialogBuilder, ?> click, int mask) {
        dialog.builder.setPositiveButton(dialog.text(textRes, text), dialog.listener(click));
        return dialog;
    }

    public static DialogBuilder setNegativeButton(DialogBuilder dialog, int textRes, CharSequence text,
            Function1<? super DialogBuilder, ?> click, int mask) {
        dialog.builder.setNegativeButton(dialog.text(textRes, text), dialog.listener(click));
        return dialog;
    }

    /**
     * When false, back and outside touches leave the dialog open, so only a button closes it.
     */
    public void cancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    /**
     * Each call creates a new AlertDialog from the same builder, so calling it twice shows two
     * dialogs.
     */
    public void show() {
        builder.create().show();
    }

    /**
     * A non-null text wins and the resource is never read. With null text, res must name a real
     * string or getText throws.
     */
    private CharSequence text(int res, CharSequence text) {
        return text != null ? text : context.getText(res);
    }

    /**
     * A listener is made even when click is null, so the button still appears and still dismisses
     * the dialog.
     */
    private DialogInterface.OnClickListener listener(final Function1<? super DialogBuilder, ?> click) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (click != null) {
                    // Callbacks get this wrapper, so a handler can read the same dialog it was
                    // attached to.
                    click.invoke(DialogBuilder.this);
                }
            }
        };
    }
}
