/*
 * Holds a schedule's id, name, status and scheduler data in the fixed slots of a TNFixedData
 * record, with each index constant naming one slot of the schema.
 */
package com.zallador.app.tn.scheduler.core;

import com.wm.app.tn.util.TNFixedData;
import com.wm.data.IData;

public class CommonScheduleData extends TNFixedData {
  protected static final int ID_IDX = 0;
  protected static final int NAME_IDX = 1;
  protected static final int STATUS_IDX = 2;
  protected static final int SCHEDULERDATA_IDX = 3;

  public CommonScheduleData() {
    super(schema());
  }

  /**
   * Subclasses pass their own slot definitions, which merge combines with the base four-slot
   * schema.
   */
  protected CommonScheduleData(Object[][] subSchema) {
    super(merge(schema(), subSchema));
  }

  private static Object[][] schema() {
    return

    new Object[][] { { "Id", null }, { "Name", null }, { "Status", null },
        { "schedulerData", null } };
  }

  public String getId() {
    return (String) this.get(ID_IDX);
  }

  public String getName() {
    return (String) this.get(NAME_IDX);
  }

  /**
   * An unset status slot reads as 0 rather than failing on a null unboxing.
   */
  public int getStatus() {
    Object status = this.get(STATUS_IDX);
    return status == null ? 0 : (Integer) status;
  }

  public SchedulerData getSchedulerData() {
    return (SchedulerData) this.get(SCHEDULERDATA_IDX);
  }

  public void setId(String id) {
    this.set(ID_IDX, id);
  }

  public void setName(String name) {
    this.set(NAME_IDX, name);
  }

  public void setStatus(int status) {
    this.set(STATUS_IDX, status);
  }

  public void setSchedulerData(SchedulerData schedulerData) {
    this.set(SCHEDULERDATA_IDX, schedulerData);
  }

  /**
   * Returns a new record with the base schema, where every slot starts null.
   */
  public static IData create() {
    return new CommonScheduleData();
  }
}
