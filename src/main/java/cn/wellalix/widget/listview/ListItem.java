/*
 * Java list row model that extends IListItem with an extra type number, two extra flags and the
 * view that shows the row, all read and written through plain getters and setters.
 */
package cn.wellalix.widget.listview;

import android.view.View;

import cn.nr19.u.view.list.i.IListItem;

/**
 * ListView 的列表项：IListItem 加上几个附加字段。
 * Java 类：调用方既用属性（item.msg = x）也用 getter/setter（setMsg(x)、getB()）。
 */
public class ListItem extends IListItem {
    // 附加类型（书签 15 为栏目）
    private int t2;
    // 附加开关（下载：是否 m3u8）
    private boolean t3;
    // 附加开关（下载：已完成）
    private boolean b;
    // 显示这一项的视图（TagListView 记下）
    private View view;

    public ListItem() {
    }

    public ListItem(String name) {
        super(name);
    }

    public ListItem(int id, String name) {
        super(id, name);
    }

    public ListItem(String name, String msg, String url) {
        // Passes name and url to the parent constructor, then sets msg separately.
        super(name, url);
        setMsg(msg);
    }

    public ListItem(int id, String name, String url) {
        // The parent takes only id and name here, so url is set afterwards.
        super(id, name);
        setUrl(url);
    }

    public int getT2() { return t2; }
    public void setT2(int t2) { this.t2 = t2; }
    public boolean getT3() { return t3; }
    public void setT3(boolean t3) { this.t3 = t3; }
    public boolean getB() { return b; }
    public void setB(boolean b) { this.b = b; }
    public View getView() { return view; }
    public void setView(View view) { this.view = view; }
}
