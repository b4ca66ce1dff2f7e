/*
 * One callback that receives the flipMode flag after a reading-mode switch.
 */
package reader.ui.menu.listener;

public interface IYueduListener {
	/**
	 * 切换阅读模式结果
	 */
	void onSwitched(boolean flipMode);
}
