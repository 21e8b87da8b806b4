/*
 * LitePal row for one download, with Java getters and setters for every field except id, which can
 * only be read.
 */
package cn.wellalix.config.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 下载记录：state 0/4/5 暂停，6 排队中，1 下载中，16 失败，8 完成；m3u8 任务的 cur / total 为分段数
 */
public class DownloadSql extends LitePalSupport {
    /**
     * Read-only here: there is no setId.
     */
    private long id;
    /**
     * Text fields start as empty strings, so their getters return non-null until a setter stores
     * null.
     */
    private String name = "";
    private String dir = "";
    private String url = "";
    private int state;
    private long cur;
    /**
     * Together with cur, progress for an m3u8 task is segments done out of segments total; for
     * example, 30 of 120 is a quarter.
     */
    private long total;
    private boolean m3u8;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCur() {
        return cur;
    }

    public void setCur(long cur) {
        this.cur = cur;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isM3u8() {
        return m3u8;
    }

    public void setM3u8(boolean m3u8) {
        this.m3u8 = m3u8;
    }
}
