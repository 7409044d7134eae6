package melrarix.util;

/**
 * Progress reporting with cancellation queries.
 */
public abstract class IProgressPrompt {
    /**
     * 更改进度信息
     * @param msgStr 显示信息
     */
    public abstract void setProgressText(String msgStr);
    /**
     * 设定进度条最大值
     * @param maxValue 进度条最大值
     */
    public abstract void setProgressMaxValue(int maxValue);
    /**
     * 设定进度条当前值
     * @param filePos 进度条当前值
     */
    public abstract void setProgressValue(int filePos);
    /**
     *  返回用户是否取消当前操作
     * @return 是否取消操作
     */
    public boolean isProgressCenceled(){return isProgressCenceled(null);};
    /**
     * 返回用户是否取消当前操作
     * @param msgStr 显示数据处理信息文本
     * @param showConfirmDialog 是否使用确认消息框
     * @return 是否取消操作
     */
    public abstract boolean isProgressCenceled(String msgStr,boolean showConfirmDialog);
    /**
     * 返回用户是否取消当前操作,不使用确认消息框
     * @param showText 显示信息文本
     * @return 是否取消操作
     */
    public boolean isProgressCenceled(String showText){return isProgressCenceled(showText,false);};
}
