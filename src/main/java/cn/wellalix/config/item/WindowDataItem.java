/*
 * Holds a list of lists of OItem together with an int cur, and save turns the whole object into
 * one string through Serializer.serialize and passes it to UiUtils.putString under the key
 * curLoadData.
 */
package cn.wellalix.config.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.data.Serializer;

import app.utils.UiUtils;

import org.jetbrains.annotations.NotNull;

public final class WindowDataItem implements Serializable {

    public static final Companion Companion = new Companion();

    @NotNull
    private List<List<OItem>> data = new ArrayList<>();

    private int cur;

    @NotNull
    public List<List<OItem>> getData() {
        return data;
    }

    public void setData(@NotNull List<List<OItem>> data) {
        this.data = data;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }

    /**
     * Both data and cur go into the one string, and the key is fixed, so every instance saves
     * under the same key.
     */
    public void save(){
        UiUtils.putString("curLoadData", Serializer.serialize(this));
    }

    public static final class Companion {
    }
}
