/*
 * Plain holder for a scheduled task: a task name, content, an optional comma-separated preplan
 * name, a time of day to run, optional date and weekday limits and an end time. desc and descZk
 * build display labels from taskName and preplanName. Both fall back to taskName when preplanName
 * is null and return preplanName alone when it has no comma.
 */
package com.jalrotro.kommander.model;

public class Schedule {
    private String taskName;

    private String content;
    /**
     * Counts commas in preplanName to choose the label. For taskName "Open" and preplanName
     * "a,b,c" the count is 2, so the result is "Open(3)-a,b,c", where 3 is the number of
     * comma-separated parts. An empty preplanName has no comma and is returned as is.
     */
    public String desc() {
        if (preplanName == null) {
            return taskName;
        } else {
            //判断preplanName中逗号的个数
            int count = 0;
            for (int i = 0; i < preplanName.length(); i++) {
                if (preplanName.charAt(i) == ',') {
                    count++;
                }
            }
            if (count > 0) {
                //返回 taskName(count+1)-preplanName
                return taskName + "(" + (count + 1) + ")-" + preplanName;
            } else {
                return preplanName;
            }
        }
    }

    /**
     * Uses the same comma count as desc, but a multi-part preplanName yields plain taskName with
     * no count or list, while a single name is returned unchanged.
     */
    public String descZk() {
        if (preplanName == null) {
            return taskName;
        } else {
            //判断preplanName中逗号的个数
            int count = 0;
            for (int i = 0; i < preplanName.length(); i++) {
                if (preplanName.charAt(i) == ',') {
                    count++;
                }
            }
            if (count > 0) {
                return taskName;
            } else {
                return preplanName;
            }
        }
    }

    /**
     * Null means no preplan; otherwise one or more names joined by commas, as read by desc and
     * descZk.
     */
    private String preplanName;
    /**
     * 执行时间-- 时分秒
     */
    private LocalTime exectime;

    /**
     * 是否有指定日期
     */
    private boolean bHaveDateLimite;
    /**
     * Nothing in this class ties these dates to bHaveDateLimite or checks their order.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * 是否有指定周
     */
    private boolean bHaveWeekLimite;

    /**
     * Stored as a raw int with no range enforced here.
     */
    private int specifiedWeek;
    private LocalTime endTime;

    public String getContent() {
        return content;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public LocalTime getExectime() {
        return exectime;
    }

    public String getPreplanName() {
        return preplanName;
    }

    public int getSpecifiedWeek() {
        return specifiedWeek;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public String getTaskName() {
        return taskName;
    }

    public boolean isbHaveDateLimite() {
        return bHaveDateLimite;
    }

    public boolean isbHaveWeekLimite() {
        return bHaveWeekLimite;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    public void setExectime(LocalTime exectime) {
        this.exectime = exectime;
    }

    public void setPreplanName(String preplanName) {
        this.preplanName = preplanName;
    }

    public void setSpecifiedWeek(int specifiedWeek) {
        this.specifiedWeek = specifiedWeek;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setbHaveDateLimite(boolean bHaveDateLimite) {
        this.bHaveDateLimite = bHaveDateLimite;
    }

    public void setbHaveWeekLimite(boolean bHaveWeekLimite) {
        this.bHaveWeekLimite = bHaveWeekLimite;
    }

    /**
     * Leaves out taskName and endTime, so two schedules that differ only in those fields print the
     * same.
     */
    @Override
    public String toString() {
        return "Schedule{" +
                "content='" + content + '\'' +
                ", preplanName='" + preplanName + '\'' +
                ", exectime=" + exectime +
                ", bHaveDateLimite=" + bHaveDateLimite +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", bHaveWeekLimite=" + bHaveWeekLimite +
                ", specifiedWeek=" + specifiedWeek +
                '}';
    }
}
