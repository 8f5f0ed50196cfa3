// Replacement for the AppCompat library's AlertDialog (not served by any reachable registry):
// the framework AlertDialog, with a Builder for the setters the app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * This AlertDialog extends the framework AlertDialog, where AppCompat's extends AppCompatDialog.
 * Its Builder offers only the title, the message, a view, the positive and negative buttons and
 * cancelable. AppCompat's Builder also has neutral buttons, item lists, icons and a theme
 * argument.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context _context;
        private CharSequence _title;
        private CharSequence _message;
        private View _view;
        private CharSequence _positiveText;
        private DialogInterface.OnClickListener _positiveListener;
        private CharSequence _negativeText;
        private DialogInterface.OnClickListener _negativeListener;
        private boolean _cancelable = true;

        public Builder(Context context) {
            _context = context;
        }

        public Builder setTitle(CharSequence title) {
            _title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            _message = message;
            return this;
        }

        public Builder setView(View view) {
            _view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _positiveText = text;
            _positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _negativeText = text;
            _negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            _cancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(_context);
            dialog.setTitle(_title);
            dialog.setMessage(_message);
            if (_view != null) {
                dialog.setView(_view);
            }
            if (_positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, _positiveText, _positiveListener);
            }
            if (_negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, _negativeText, _negativeListener);
            }
            dialog.setCancelable(_cancelable);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
