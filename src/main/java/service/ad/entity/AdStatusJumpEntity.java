/*
 * Serializable value holding a jump code, a default number, tip text and a dialog style whose
 * constants carry the confirm and cancel button labels.
 */
package service.ad.entity;

import java.io.Serializable;

/**
 * 状态跳转实体类
 */
public class AdStatusJumpEntity implements Serializable {

    /**
     * 跳转业务代码
     */
    public String mStatusJumpCode = "";
    /**
     * 默认值
     */
    public int mDefaultValue;
    /**
     * 提示文本信息
     */
    public String mTipText = "";

    /**
     * 弹窗展示的样式
     */
    public DIALOG_STYLE mType = DIALOG_STYLE.SINGLE_CONFIRM_BTN;

    /**
     * Every field default is overwritten, so a null argument replaces the empty-string or
     * single-button default.
     */
    public AdStatusJumpEntity(String statusJumpCode, int defaultValue, String tipText, DIALOG_STYLE type){
        mStatusJumpCode = statusJumpCode;
        mDefaultValue = defaultValue;
        mTipText = tipText;
        mType = type;
    }

    /**
     * The single-button style has an empty cancel label.
     */
    public enum DIALOG_STYLE {
        //双按钮样式文案
        DOUBLE_BTN_BUY_AD("续费", "取消"),
        //单按钮样式文案  确定按钮
        SINGLE_CONFIRM_BTN("确定", "");

        //确定按钮文案
        public String confirmTxt;
        //取消按钮文案
        public String cancelTxt;

        DIALOG_STYLE(String confirmTxt, String cancelTxt){
            this.confirmTxt = confirmTxt;
            this.cancelTxt = cancelTxt;
        }
    }
}
