/*
 * A TextWatcher that caps an EditText at maxLength characters. It trims the excess, keeps the
 * cursor inside the shortened text and shows a toast. It reads the EditText given to the
 * constructor instead of the callback's text, so it must be added to that same EditText.
 */
package uniform.ydcustom.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 用于限制字数
 */
public class ContentLengthUtil implements TextWatcher {

    private Context context;
    private int maxLength;
    private EditText editText;
    public ContentLengthUtil(Context context, int maxLength, EditText editText){
        this.context = context;
        this.maxLength =maxLength;
        this.editText=editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editText.getText();
        int len = editable.length();
        if(len > maxLength)
        {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            //截取新字符串
            String newStr = str.substring(0,maxLength);
            // setText fires onTextChanged again, but the length now equals maxLength, so the
            // branch does not re-enter.
            editText.setText(newStr);
            editable = editText.getText();

            //新字符串的长度
            int newLen = editable.length();
            //旧光标位置超过字符串长度
            if(selEndIndex > newLen)
            {
                selEndIndex = editable.length();
            }
            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
            String hint = "字数超过" + maxLength+",已经不能再输入了~";
            Toast.makeText(context, hint, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
