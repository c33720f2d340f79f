/*
 * Full download payload combining a SynchronousResponse, a PbBean list, two TaskListItem lists,
 * two RellinListItem lists and a current-time string. Each member is stored and returned by
 * reference with no copy, and stays null until its setter is called.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.util.List;

/** 获取总综合信息 */
public class TotalInfoResponse {

	private SynchronousResponse synchronousResponse;
    private List<PbBean> pbList;
    private List<TaskListItem> taskList;
    /**
     * A second TaskListItem list kept apart from taskList; the two share an element type but have
     * separate accessors, so each must be read on its own.
     */
    private List<TaskListItem> taskTbList;
    private List<RellinListItem> rellinList;
    private List<RellinListItem> rellinTbList;
    /**
     * Current time as a String exactly as supplied; nothing here parses it.
     */
    private String nowDtm;

    public List<TaskListItem> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskListItem> taskList) {
        this.taskList = taskList;
    }

    public List<RellinListItem> getRellinList() {
        return rellinList;
    }

    public void setRellinList(List<RellinListItem> rellinList) {
        this.rellinList = rellinList;
    }

    public SynchronousResponse getSynchronousResponse() {
        return synchronousResponse;
    }

    public void setSynchronousResponse(SynchronousResponse synchronousResponse) {
        this.synchronousResponse = synchronousResponse;
    }

    public List<PbBean> getPbList() {
        return pbList;
    }

    public void setPbList(List<PbBean> pbList) {
        this.pbList = pbList;
    }

    public String getNowDtm() {
        return nowDtm;
    }

    public void setNowDtm(String nowDtm) {
        this.nowDtm = nowDtm;
    }

    public List<TaskListItem> getTaskTbList() {
        return taskTbList;
    }

    public void setTaskTbList(List<TaskListItem> taskTbList) {
        this.taskTbList = taskTbList;
    }

    public List<RellinListItem> getRellinTbList() {
        return rellinTbList;
    }

    public void setRellinTbList(List<RellinListItem> rellinTbList) {
        this.rellinTbList = rellinTbList;
    }
}
