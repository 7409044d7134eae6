/*
 * Event holding the source DataSet and an integer id; getDataSet casts the source back.
 */
package melrarix.dataset;

import java.util.EventObject;

/**
 * 数据集事件.
 *
 *
 */
public class DataSetEvent extends EventObject {
  public final int eventId;

  public DataSetEvent(DataSet source, int eventId) {
    super(source);
    this.eventId = eventId;
  }

  public DataSet getDataSet() {
    return (DataSet)source;
  }

  public int getEventId() {
    return eventId;
  }
}
