/*
 * Default method bodies that fill one BaseViewHolder row from an IListItem, steered by settings
 * the implementing adapter keeps in the declared properties. upitem goes through the optional
 * views of the row (name, msg, msg2, img, button, switch1, check, radio, drbk) and skips any the
 * layout lacks. For each view it sets text, visibility, colour, checked state and click wiring.
 * Pictures go through setImageView, which picks a loader by the prefix of the source string. With
 * style 2 and an item, it also resizes the view to a width-fitted size and writes that size back
 * onto the item and viewWidth.
 */
package cn.nr19.u.view.list.i

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.UApkUtils
import cn.nr19.u.UText
import cn.nr19.u.UView
import lib.common.util.ui.UiUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder

import m.you.hou.R

interface IItemAdatper {

    /**
     * Target width for style 2 network images; while it is 0, the first such image to load
     * replaces it with the screen width.
     */
    var viewWidth:Int
    /**
     * When true, name, msg and msg2 go through Html.fromHtml, so markup in them is rendered
     * instead of shown raw.
     */
    var fromHtml:Boolean;
    /**
     * When true, views with nothing to show are set GONE; when false, they keep whatever
     * visibility the layout or a reused row left them.
     */
    var autoHideView:Boolean;
    /**
     * When non-zero, this is the fallback text colour for name and the tint for img; in both
     * places a non-zero item.color overrides it.
     */
    var tintColor:Int;

    /**
     * Backgrounds for drbk on selected and unselected items; a zero selected id turns the whole
     * background switch off.
     */
    var bk_dw_selected_resId: Int;
    var bk_dw_notselected_resId: Int;


    /**
     * When name_selected_color is non-zero, it overrides the colour set from item.color or
     * tintColor, and unselected items get name_notselect_color.
     */
    var name_selected_color: Int;
    var name_notselect_color:Int

    //请记录图片在加载下来时的 高 宽，
    var imgHeight:Int;

    //哪些控件支持点击
    var nChildButton:IntArray?;

    /**
     * Called with the new checked state and the row's layout position whenever switch1 or check
     * changes.
     */
    var nOnSwitchCheckedChangeListener:((Boolean, Int)->Unit)?

    var style:Int

    /**
     *
     *Item 根据 IListItem 中的参数设置界面，如 msg,msg2,button,imgurl
     *传入的 nChildButton 会给指定控件设置
     */
    fun upitem(context:Context,helper: BaseViewHolder, item: IListItem){

        // Each block first checks that its view exists, so one method serves layouts holding any
        // subset of these ids.
        if(helper.getView<View>(R.id.name)!=null){
            // A null name and an empty name both count as nothing to show.
            if(item.name==null || item.name!!.isEmpty()) {
                if(autoHideView){
                    helper.getView<View>(R.id.name).visibility = View.GONE;
                }
            }
            else{
                if(fromHtml){
                    helper.setText(R.id.name, Html.fromHtml(item.name));
                }else{
                    helper.setText(R.id.name, item.name);
                }

                helper.getView<View>(R.id.name).visibility = View.VISIBLE;

                // The text colour is item.color when non-zero, otherwise tintColor when non-zero;
                // if both are 0, the layout's colour stays.
                if(item.color!=0) helper.setTextColor(R.id.name, item.color);
                else if(tintColor!=0) helper.setTextColor(R.id.name, tintColor);


                if(name_selected_color!=0){
                    if(item.isSelected){
                        (helper.getView<View>(R.id.name) as TextView).setTextColor(name_selected_color);
                    }else{
                        (helper.getView<View>(R.id.name) as TextView).setTextColor(name_notselect_color);
                    }
                }
            }
        }

        if(helper.getView<View>(R.id.msg)!=null){
            if(item.msg==null || item.msg!!.isEmpty()) {
                if(autoHideView){
                    helper.getView<View>(R.id.msg).visibility = View.GONE;
                }
            }
            else{
                if(fromHtml){
                    helper.setText(R.id.msg, Html.fromHtml(item.msg));
                }else{
                    helper.setText(R.id.msg, item.msg);
                }
                helper.getView<View>(R.id.msg).visibility = View.VISIBLE;
            }
        }
        if(helper.getView<View>(R.id.msg2)!=null){
            if(item.msg2==null || item.msg2!!.isEmpty()) {
                if(autoHideView){
                    helper.getView<View>(R.id.msg2).visibility = View.GONE;
                }
            }
            else{
                if(fromHtml){
                    helper.setText(R.id.msg2, Html.fromHtml(item.msg2));
                }else{
                    helper.setText(R.id.msg2, item.msg2);
                }

                helper.getView<View>(R.id.msg2).visibility = View.VISIBLE;
            }
        }

        if(helper.getView<ImageView>(R.id.img)!=null){

            val img = helper.getView<ImageView>(R.id.img);


            // Source order is imgId, then the img string, then the first character of name shown
            // in textimg in place of the picture.
            // 复用的行可能还隐藏着图片、显示着上一项的文字首字：先显示图片，收起文字
            img.visibility = View.VISIBLE
            helper.getView<TextView>(R.id.textimg)?.visibility = View.GONE
            if(item.imgId!=0){
                img.setImageResource(item.imgId);
            }else if(item.img!=null){
                setImageView(context,item,img,item.img!!);
            }else{
                // When neither imgId nor img is set and the layout has textimg, a non-blank name
                // takes the picture's place; otherwise img is hidden only under autoHideView.
                if(helper.getView<TextView>(R.id.textimg)!=null &&!UiUtils.isBlank(item.name)){
                    img.visibility = View.GONE;
                    helper.getView<TextView>(R.id.textimg).visibility = View.VISIBLE;
                    helper.getView<TextView>(R.id.textimg).setText(UText.Left(item.name!!,1));
                } else if(autoHideView)
                    img.visibility = View.GONE;
            }

            // Tint is applied only when tintColor is set, so a non-zero item.color alone never
            // tints the image.
            if(tintColor!=0){
                if(item.color!=0) UView.setTint(img,item.color);
                else UView.setTint(img,tintColor)
            }

        }

        if(helper.getView<View>(R.id.button)!=null){
            // The button is hidden only when autoHideView is on and the item has neither a button2
            // resource id nor a button string.
            if(autoHideView && item.button==null&&item.button2==0){
                if(autoHideView)helper.getView<View>(R.id.button).visibility = View.GONE;
            }else{
                // An ImageView button prefers the button2 resource and otherwise loads the button
                // string with no item, so style 2 resizing never applies to it. A TextView button
                // shows the button string as text.
                if(helper.getView<View>(R.id.button) is ImageView){
                    if(item.button2 !=0){
                        (helper.getView<View>(R.id.button) as ImageView).setImageResource(item.button2)
                    }else if(item.button!=null){
                        setImageView(context, null, helper.getView<View>(R.id.button) as ImageView, item.button!!)
                    }
                }else if(helper.getView<View>(R.id.button) is TextView){
                    ( helper.getView<View>(R.id.button) as TextView).text = item.button;
                }
                helper.getView<View>(R.id.button).visibility = View.VISIBLE;
            }

            //可以设置 button 的点击事件支持, 或者限制它不可点击

            if(item.banClick){
                // A reused row may still carry a listener added for an earlier item, so banned
                // rows clear it here.
                helper.getView<View>(R.id.button).setOnClickListener(null)
            }else
                helper.addOnClickListener(R.id.button);

        }

        // These ids are registered on every row, on top of button and radio.
        if(nChildButton !=null){
            helper.addOnClickListener(*nChildButton!!)
        }

        if(helper.getView<View>(R.id.switch1)!=null){
            var sw =  helper.getView<View>(R.id.switch1) as Switch;
            // 复用的行还挂着上一项的监听：先摘掉，设勾选时不误报
            sw.setOnCheckedChangeListener(null)
            sw.isChecked = item.isSelected;

            if(nOnSwitchCheckedChangeListener!=null){
                helper.setOnCheckedChangeListener(R.id.switch1,object :CompoundButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(button: CompoundButton?, z: Boolean) {
                        // The position is read when the check changes, not when the row is bound,
                        // so it follows the row if it has moved since.
                        nOnSwitchCheckedChangeListener?.invoke(z,helper.getLayoutPosition())
                    }
                })
            }
        }
        if(helper.getView<View>(R.id.check)!=null){
            var c =  helper.getView<View>(R.id.check) as CheckBox;
            // Detaching before setting isChecked keeps the old listener from reporting this item's
            // state as a user change.
            c.setOnCheckedChangeListener(null)
            c.isChecked = item.isSelected;

            if(nOnSwitchCheckedChangeListener!=null){
                helper.setOnCheckedChangeListener(R.id.check,object :CompoundButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(button: CompoundButton?, z: Boolean) {
                        nOnSwitchCheckedChangeListener?.invoke(z,helper.getLayoutPosition())
                    }
                })
            }
        }

        if(helper.getView<View>(R.id.radio)!=null){
            var sw =  helper.getView<View>(R.id.radio) as RadioButton;
            // The radio gets no checked listener; its taps reach the adapter through the
            // child-click path instead.
            sw.isChecked = item.isSelected;

            helper.addOnClickListener(R.id.radio);
        }



        // For a selected item, drbk gets bk_dw_selected_resId; otherwise it gets
        // bk_dw_notselected_resId, and a value of 0 there removes the background.
        if(bk_dw_selected_resId!=0 && helper.getView<View>(R.id.drbk) !=null){
            if(item.isSelected){

                helper.getView<View>(R.id.drbk).setBackgroundResource(bk_dw_selected_resId);
            }else{
                helper.getView<View>(R.id.drbk).setBackgroundResource(bk_dw_notselected_resId);
            }
        }

    }

    /**
     * Prefixes are tested in order, and a string that matches none of them leaves imageView
     * unchanged.
     */
    fun setImageView(context: Context,item: IListItem?,imageView:ImageView,imgUrl:String){

        if(imgUrl.startsWith("m:")){
            Glide.with(context).load("file:///android_asset/png/" + imgUrl.substring(2) + ".png").into(imageView);
        }else if(imgUrl.startsWith("file")){
            Glide.with(context).load(imgUrl).into(imageView);
        }else if(imgUrl.startsWith("data:image/png;base64,")){
            // The prefix is 22 characters long, so substring(22) leaves only the Base64 payload. A
            // malformed payload throws in decode; the error is printed and the view keeps its old
            // image.
            try{
                //data:image/png;base64,
                var base64String: String = imgUrl.substring(22);
                val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
                var decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                imageView.setImageBitmap(decodedImage)

            }catch (e:Exception){
                e.printStackTrace()
            }
        }else if(imgUrl.startsWith("http")){
            // Style 2 with an item loads the raw bitmap so its size can be measured; other cases
            // let Glide fit the image into the view as laid out.
            if(style==2&&item!=null){

                Glide.with(context).asBitmap().load(imgUrl).into(object :SimpleTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The bitmap's own size is stored first and is overwritten below with the
                        // fitted size.
                        item.imgHeight = resource.height;
                        item.imgWidth = resource.width;

                        // viewWidth is shared adapter state, so the first image to load here fixes
                        // the width for every later row.
                        if(viewWidth==0){
                            //自动适应最大宽度
                            viewWidth = AppInfo.screenWidth;
                        }


                        // Height is scaled by the ratio that maps the image width onto viewWidth.
                        // For example, a 400x300 image with viewWidth 1080 gives scale 2.7 and a
                        // 1080x810 view.
                        val scale: Double = viewWidth.toDouble() / item.imgWidth;
                        item.imgHeight = (item.imgHeight * scale).toInt();
                        item.imgWidth = (viewWidth);




                        val layoutParams = imageView.layoutParams;
                        layoutParams.width = item.imgWidth;
                        layoutParams.height = item.imgHeight;
                        // FIT_XY still keeps the aspect ratio here, because both sides of the view
                        // were scaled by the same factor.
                        imageView.scaleType = ImageView.ScaleType.FIT_XY;


                        imageView.layoutParams = layoutParams;


                        imageView.setImageBitmap(resource);

                    }
                })

            }else
                Glide.with(context).load(imgUrl).into(imageView);
        }else if(imgUrl.startsWith("apk:")){
            // The text after "apk:" is logged and passed unchanged to UApkUtils.getApkIcon.
            App.log("imgurl",imgUrl.substring(4));
            imageView.setImageDrawable(UApkUtils.getApkIcon(context,imgUrl.substring(4)));
        }

    }
}
