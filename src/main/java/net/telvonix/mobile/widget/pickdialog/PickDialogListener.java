package net.telvonix.mobile.widget.pickdialog;

/**
 * PickDialog 的回调。
 */
public interface PickDialogListener {

    /** 左按钮（取消） */
    void onLeftBtnClick();

    /** 右按钮（确定） */
    void onRightBtnClick();

    /** 点击列表项，position 为位置，string 为该项文字 */
    void onListItemClick(int position, String string);

    /** 长按列表项 */
    void onListItemLongClick(int position, String string);

    /** 返回键或点击对话框外关闭 */
    void onCancel();
}
