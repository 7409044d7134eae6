package melrarix.dataset;

import java.util.EventListener;

/**
 * 数据集接口内部的事件信号监听.
 *
 *
 */
public interface DataSetListener extends EventListener {
}
