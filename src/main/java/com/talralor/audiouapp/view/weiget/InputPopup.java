/*
 * Bottom popup for one recording and an optional second record. It opens with the recording's name
 * in an edit field and offers delete or save. Delete removes both database rows and their files;
 * save renames both records, the second with a fixed suffix. resetName switches the popup into a
 * plain rename mode and registers a listener that receives the new name. Showing the popup also
 * focuses the field and raises the soft keyboard.
 */
package com.talralor.audiouapp.view.weiget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talralor.audiouapp.R;
import com.talralor.audiouapp.model.db.AudioInfoTable;
import com.talralor.library.utils.UIUtils;

import java.io.File;

import razerdp.basepopup.BasePopupWindow;

public class InputPopup extends BasePopupWindow implements View.OnClickListener{

    private TextView tvTitle;
    private EditText editText;
    private TextView btnDelete;

    private AudioInfoTable audioInfoTable;
    //滤音源
    private AudioInfoTable audioInfoTable2;

    /**
     * audioInfoTable and its name must be non-null, since the name fills the field and its length
     * places the cursor at the end; audioInfoTable2 may be null.
     */
    public InputPopup(Context context,AudioInfoTable audioInfoTable,AudioInfoTable audioInfoTable2) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
        this.audioInfoTable = audioInfoTable;
        this.audioInfoTable2 = audioInfoTable2;
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        editText = (EditText) findViewById(R.id.etName);
        btnDelete = (TextView) findViewById(R.id.btnDelete);
        editText.setText(audioInfoTable.getName());
        editText.setSelection(audioInfoTable.getName().length());
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDelete){
            /**
             * 删除录音文件 sd 中的文件
             * */
            audioInfoTable.delete();
            // File.delete returns false without throwing if the file is already gone.
            new File(audioInfoTable.getPath()).delete();

            if (audioInfoTable2 != null){
                /**
                 * 删除滤音文件 sd 中的文件
                 * */
                audioInfoTable2.delete();
                new File(audioInfoTable2.getPath()).delete();
            }
        }else if (v.getId() == R.id.btnSave){
            /**
             * 保存新的文件名
             * */
            String name = editText.getText().toString().trim();
            // An empty or blank name shows a toast and returns before dismiss, so the popup stays
            // open for another try.
            if (TextUtils.isEmpty(name)){
                UIUtils.showToastLong(UIUtils.getString(R.string.hint_input_name));
                return;
            }
            audioInfoTable.setName(name);
            audioInfoTable.save();

            if (audioInfoTable2 != null){
                // Example: the name memo saves the second record as memo followed by the fixed
                // suffix.
                audioInfoTable2.setName(name+"_降噪");
                audioInfoTable2.save();
            }
            if (resetNameListener != null){
                resetNameListener.onReset(name);
            }
        }
        dismiss();
    }

    /**
     * Call after construction and before showing; it also clears the prefilled name and hides the
     * delete button, so only save remains.
     */
    public void resetName(ResetNameListener resetNameListener){
        this.resetNameListener = resetNameListener;
        tvTitle.setText("文件重命名");
        editText.setText("");
        editText.setHint("请输入一个新的文件名");
        btnDelete.setVisibility(View.GONE);
    }

    private ResetNameListener resetNameListener;

    public interface ResetNameListener{
        void onReset(String name);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides up from one full height below into place over 100 ms; the dismiss animation
        // reverses it.
        return getTranslateVerticalAnimation(1f, 0, 100);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1f, 100);
    }

    @NonNull
    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_input);
    }


    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        // The keyboard request is delayed 50 ms so it runs after the popup window is shown.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInput(editText);
            }
        },50);
    }

    /**
     * EditText获取焦点并显示软键盘
     */
    private void showInput(final EditText et) {
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
