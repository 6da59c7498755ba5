// Stand-in for MaskedEditText (br.com.sapereaude.maskedEditText): an EditText that lays typed characters into a mask such as "#### #### #### ####".
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {
    private String mask;
    private char representation = '#';
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    /** Reads the layout attributes "mask" and "char_representation" (app namespace). */
    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only mask and char_representation are read, in any namespace. The library's other
            // attributes, such as allowed_chars and denied_chars, are ignored in this stub.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                String value = attrs.getAttributeValue(i);
                if ("mask".equals(name)) mask = value;
                else if ("char_representation".equals(name) && value != null && value.length() > 0) representation = value.charAt(0);
            }
        }
        if (mask != null && mask.length() > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(mask.length())});
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask == null || mask.length() == 0) return;
                String formatted = format(getRawText());
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    /** The typed characters without the mask's own characters. */
    public String getRawText() {
        String text = getText() == null ? "" : getText().toString();
        if (mask == null) return text;
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == representation || mask.indexOf(c) < 0) raw.append(c);
        }
        return raw.toString();
    }

    private String format(String raw) {
        StringBuilder out = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mask.length() && r < raw.length(); i++) {
            char m = mask.charAt(i);
            out.append(m == representation ? raw.charAt(r++) : m);
        }
        return out.toString();
    }
}
