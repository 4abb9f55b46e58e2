/*
 * A vertical layout with a label above an edit field, both built from the float_label layout. The
 * android:hint attribute fills both the label text and the field's hint, and android:inputType
 * sets the field's input type. Because the only constructor takes an AttributeSet, the control is
 * created from XML.
 */
package com.dormelix.sangye.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormelix.sangye.R;

/**
 * 输入框上方带标签的输入控件；标签文字和输入类型来自布局的 android:hint / android:inputType
 */
public class FloatLabel extends LinearLayout {

    private TextView label;
    private EditText editText;

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaches the inflated children directly to this layout, so the two findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.float_label, this, true);
        label = (TextView) findViewById(R.id.float_label_text);
        editText = (EditText) findViewById(R.id.float_label_edit);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabel);
        label.setText(a.getString(R.styleable.FloatLabel_android_hint));
        editText.setHint(a.getString(R.styleable.FloatLabel_android_hint));
        // Without inputType in the layout, the field falls back to plain text input.
        editText.setInputType(a.getInt(R.styleable.FloatLabel_android_inputType, InputType.TYPE_CLASS_TEXT));
        // The TypedArray is recycled only after all attribute reads.
        a.recycle();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }
}
