package util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText in MAC address form: only hex digits are kept, at most 12, with ':' between
 * the pairs, so a full address reads XX:XX:XX:XX:XX:XX (17 characters).
 */
public class MacFormatWatcher implements TextWatcher {
    private final EditText editText;
    private boolean formatting;

    public MacFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        StringBuilder mac = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length() && digits < 12; i++) {
            char c = s.charAt(i);
            if (Character.digit(c, 16) < 0) continue;
            if (digits > 0 && digits % 2 == 0) mac.append(':');
            mac.append(c);
            digits++;
        }
        if (!mac.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), mac);
            editText.setSelection(s.length());
            formatting = false;
        }
    }
}
