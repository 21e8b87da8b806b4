/*
 * A plain mutable row model for list views: every field starts at zero, false or null and changes
 * only through its getter and setter pair. EdListItem extends it, so the class must stay open.
 * Kotlin callers see these accessors as properties: isSelected for selected, banClick for banClick
 * and t for t.
 */
package cn.nr19.u.view.list.i;

/**
 * 列表项：列表控件的一行，IItemAdatper.upitem 把这些字段绑定到行里 id 同名的控件。
 * Java 类：调用方既用属性（item.msg = x）也用 getter/setter（setMsg(x)）。
 */
public class IListItem {
    /**
     * Zero unless set through setId or the int-taking constructor; nothing here keeps ids unique.
     */
    private int id;
    private String name;
    private String msg;
    private String msg2;
    private String url;
    // 图片地址（m:、file、data:image/png;base64,、http、apk: 开头），imgId 不为 0 时用资源
    private String img;
    /**
     * Set by the (name, imgId) constructor; the other constructors leave it at 0.
     */
    private int imgId;
    // http 图片按宽度缩放后记下的尺寸
    private int imgWidth;
    private int imgHeight;
    // 按钮：文字或图片地址；button2 为图片资源
    private String button;
    private int button2;
    // 名称颜色，0 为不设
    private int color;
    private boolean selected;
    // 按钮不可点击
    private boolean banClick;
    // 附加标记
    private String t;

    /**
     * Leaves every field at its default, so name is null until setName is called.
     */
    public IListItem() {
    }

    public IListItem(String name) {
        this.name = name;
    }

    public IListItem(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    /**
     * Only name and url are set; msg, img and the rest stay null.
     */
    public IListItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * The only constructor that sets id.
     */
    public IListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getMsg2() { return msg2; }
    public void setMsg2(String msg2) { this.msg2 = msg2; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public int getImgId() { return imgId; }
    public void setImgId(int imgId) { this.imgId = imgId; }
    public int getImgWidth() { return imgWidth; }
    public void setImgWidth(int imgWidth) { this.imgWidth = imgWidth; }
    public int getImgHeight() { return imgHeight; }
    public void setImgHeight(int imgHeight) { this.imgHeight = imgHeight; }
    public String getButton() { return button; }
    public void setButton(String button) { this.button = button; }
    public int getButton2() { return button2; }
    public void setButton2(int button2) { this.button2 = button2; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    /**
     * The accessor is named getBanClick rather than isBanClick, so Kotlin reads the property as
     * banClick.
     */
    public boolean getBanClick() { return banClick; }
    public void setBanClick(boolean banClick) { this.banClick = banClick; }
    public String getT() { return t; }
    public void setT(String t) { this.t = t; }
}
