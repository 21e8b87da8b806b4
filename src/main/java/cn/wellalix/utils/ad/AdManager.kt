/*
 * Keeps the in-memory set of ad-blocking rule files plus a user disable list, and answers whether
 * a request URL should be blocked or which element rules apply to a page. inin clears ruleFileList
 * and refills it, and loads the disable list from disk, through background tasks. Import, delete
 * and stop calls keep the LitePal AdSubscribeSql rows, the files on disk and ruleFileList in step.
 * One ReentrantReadWriteLock guards ruleFileList and disableList. Matching looks up candidate
 * rules by kind key with a binary search in each rule list, then checks each candidate with pR.
 */
package cn.wellalix.utils.ad

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.MiniRegex
import cn.nr19.u.Fun
import cn.nr19.u.UFile
import cn.nr19.u.UText
import core.app.data.rule.WhiteListRules
import java.io.Serializable
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import org.litepal.LitePal

/**
 * ：缓存与管理所有广告屏蔽规则
 */
object AdManager{

    //锁
    private val readWriteLock = ReentrantReadWriteLock()
    /**
     * Both views come from one reentrant lock, so a thread holding writeLock may also take
     * readLock (putCustom does this through getAdFile), while a thread holding only readLock would
     * block on writeLock.
     */
    private val readLock = readWriteLock.readLock()
    private val writeLock = readWriteLock.writeLock()

    //广告规则文件列表
    val ruleFileList:MutableList<AdFile> = arrayListOf()

    //非规则中的自定义屏蔽规则
    var disableList:List<AdReg> = arrayListOf()

    fun readDisableList():List<AdReg>{
        // The read is done under the write lock, so it waits for every reader, including
        // saveDisableRule; the caller gets the list object itself, not a copy.
        writeLock.withLock {
            return disableList
        }
    }

    /**
     * hasDisableRule takes the same write lock again, which the reentrant lock allows, so a rule
     * that is already present is not added twice.
     */
    fun putDisableRule(ad:AdReg){
        try {
            writeLock.withLock {
                if (!hasDisableRule(ad)){
                    AdUtils.esPut(disableList,ad)
                }
            }
        }finally {
            // The save runs in finally, so the list is written even if the put or delete throws.
            // The save takes the read lock, so no put or delete changes the list while it is written.
            saveDisableRule()
        }
    }

    fun delDisableRule(ad: AdReg){
        try {
            writeLock.withLock {
                AdUtils.esDelete(disableList,ad)
            }
        }finally {
            saveDisableRule()
        }
    }

    /**
     * A rule counts as present when AdUtils.esAdReg finds a non-null entry for it in disableList.
     */
    fun hasDisableRule(ad:AdReg):Boolean{
        writeLock.withLock {
            return AdUtils.esAdReg(disableList,ad)!=null
        }
    }

    private fun saveDisableRule(){
        // This runs after put or delete has released the write lock, and the read lock keeps them
        // from changing the list during the write.
        readLock.withLock { UFile.saveSerializableObj(AppInfo.adRulePath+"disableRule.txt",disableList as Serializable) }
    }

    // 加载规则文件
    fun inin(){
        // 初始化规则文件列表
        ruleFileList.clear()
        // 读取自定义屏蔽列表
        App.runInBackground {
            val obj = UFile.readSerializableObj(AppInfo.adRulePath+"disableRule.txt")
            // A missing file or a non-list object leaves disableList unchanged; any element that
            // is not an AdReg is dropped by filterIsInstance.
            if (obj is List<*>){
                writeLock.withLock {
                    disableList = obj.filterIsInstance<AdReg>().toMutableList()
                }
            }
        }
        // 加载自定义规则文件
        App.runInBackground {
            val file = AdFile(0)
            writeLock.withLock {
                // Inserting at index 0 keeps the custom file at the head whatever the subscription
                // tasks added first; putCustom finds it by its ID 0.
                ruleFileList.add(0,file)
            }
        }
        // 添加订阅规则文件
        val l = LitePal.findAll(AdSubscribeSql::class.java)
        // Each subscription row gets its own task, so the order of files after the custom one
        // depends on when each task takes the write lock, not on row order.
        for (i in l){
            App.runInBackground {
                val file = AdFile(i.id)
                writeLock.withLock {
                    ruleFileList.add(file)
                }
            }
        }
    }

    //读取规则文件列表
    fun getAdFile(id:Int):AdFile?{
        // Linear scan; the first file with a matching ID wins and null means no file with that ID
        // is loaded.
        readLock.withLock {
            for (a in ruleFileList){
                if (a.ID==id)return a
            }
            return null
        }
    }

    /**
     * Copies the file's r, wr, e and we lists, in that order, into a new list; an unknown ID gives
     * an empty list.
     */
    fun getRulstList(id:Int):List<AdReg>{
        val l = arrayListOf<AdReg>()
        getAdFile(id)?.apply {
            l.addAll(r)
            l.addAll(wr)
            l.addAll(e)
            l.addAll(we)
        }
        return l
    }

    //添加自定义屏蔽规则
    //将屏蔽规则添加到系统的自定义库中
    fun putCustom(rule:String):Boolean{
        // If the custom file with ID 0 has not been added by inin's task yet, the safe call skips
        // put and the rule is not stored.
        writeLock.withLock { getAdFile(0)?.put(rule) }
        return false
    }

    /**
     * ：导入规则文件
     *  ruleCode 必须不为 null
     */
    fun importFile(fileName:String, updateUrl:String, ruleCode:String):Boolean{
        //检查文件是否已经存在
        val f = "${AppInfo.adRulePath}${fileName}"
        // The import is refused only when both the file on disk and a row with that name exist; a
        // file with no row is overwritten below.
        if (UFile.has(f))
            if (LitePal.where("name=?",fileName)
                    .findFirst(AdSubscribeSql::class.java)!=null) {
                DiaUtils.text("${App.getString(R.string.tips_fileRepeat)}\n\n$fileName")
                return false
            }
        // ** 如果文件未被录入数据库
        //导入规则文件
        if (!UFile.writeStringFile(f,ruleCode))return false
        //记录到数据库
        val sql = AdSubscribeSql()
        sql.name = fileName
        // deleteFile later removes the directory named by this sign under adRulePath.
        sql.sign = Fun.getMD5(sql.name)
        // After save, sql.id is read as the new row's ID, and the AdFile below is created with it.
        sql.id = 0
        sql.subscribeTime = System.currentTimeMillis()
        sql.subscribeUrl = updateUrl
        sql.stop = false
        // The written file is removed again so that no rule file is left on disk without a
        // database row.
        if (!sql.save()) {
            UFile.del(f)
            return false
        }else{
            //加载规则
            App.log("  Loading..")
            val r = AdFile(sql.id)
            writeLock.withLock {
                ruleFileList.add(r)
            }
            //记录规则数量
            sql.size = r.size()
            sql.save()
            return true
        }
    }

    //导入一个本地文件
    fun importFile(path:String):Boolean{
        if (!UFile.has(path))return false
        var n = UText.getFileName(path)
        // When no file name can be taken from the path, a name built from the current time is
        // used, and the import runs with an empty update URL.
        if (n==null)n = "rule - ${UText.stringForTime(System.currentTimeMillis())}.txt"
        val c = UFile.getFile2String(path)
        return importFile(n,"",c)
    }

    /**
     * ：删除规则文件
     */
    fun deleteFile(id:Int){
        //在数据库中删除
        val sql = LitePal.find(AdSubscribeSql::class.java, id.toLong())
        // The directory, the file and the row are removed before the list entry; nothing happens
        // when no row has this ID.
        sql?.apply {
            // *目录
            UFile.del(AppInfo.adRulePath+"$sign/")
            // *文件
            UFile.del(AppInfo.adRulePath+name)
            delete()
            writeLock.withLock {
                val l = ruleFileList.size
                for (i in 0 until l){
                    if (ruleFileList[i].ID==id){
                        ruleFileList.removeAt(i)
                        // Leaving right after removeAt matters, because the loop bound l was read
                        // before the removal and the next index would run past the shortened list.
                        return@apply
                    }
                }
            }
        }
    }

    /**
     * ：停用文件
     *  改变 stop 属性
     */
    fun stopFile(id:Int,stop:Boolean){
        // The stop flag is saved to the row first, then copied to the loaded file with the same
        // ID, so later matching skips or includes it.
        val sql = LitePal.find(AdSubscribeSql::class.java, id.toLong())
        sql?.apply {
            this.stop = stop
            save()
            writeLock.withLock {
                val l = ruleFileList.size
                for (i in 0 until l){
                    if (ruleFileList[i].ID==id){
                        ruleFileList[i].stop = stop
                        return@apply
                    }
                }
            }
        }
    }

    //删除规则
    fun delRule(reg: AdReg){
         // reg.f holds the ID of the file the rule belongs to, and the delete goes to that file
         // only.
         getAdFile(reg.f)?.apply{
             del(reg)
         }
    }

    //统计所有规则数量
    fun size():Int{
        // Adds up size() of every loaded file, stopped ones included, under the read lock.
        var r = 0
        readLock.withLock {
            App.log("reuleFileList",ruleFileList.size)
            for (i in ruleFileList){
                r+=i.size()
                App.log("adFile",i.ID)
            }
            App.log("size")
        }
        return r
    }

    /**
     * ：判断网址是否需要屏蔽
     *  如果返回 null 表示不需要过滤
     */
    fun pUrl(url:String,webSite:String):AdReg?{
        //读取锁被写入锁锁住
        if (readWriteLock.isWriteLocked)return null
        readLock.withLock {
            // Stopped files are skipped. For each remaining file, the disable list and then that
            // file's wr list are checked before its r list, and an r hit is returned only when no
            // file's wr list matches, so any whitelist hit returns null.
            for (i in ruleFileList){
                if (i.stop)continue //过滤停用规则
                val urlReg = AdUtils.parserUrlRule(url)
                val webDomain = AdUtils.getDomainName(webSite)
                val websiteHost = UText.Center(webSite,"://","/")?:UText.Right(webSite,"://")
                //解析URL错误则不屏蔽
                if (websiteHost==null||urlReg.dns.isEmpty()||webSite=="")return null
                //判断是否白名单
                if (WhiteListRules.has(websiteHost))return null
                if (pUrl(urlReg,websiteHost,webDomain,disableList)!=null)return null
                if (pUrl(urlReg,websiteHost,webDomain,i.wr)!=null)return null
                val reg = pUrl(urlReg,websiteHost,webDomain,i.r)
                if (reg!=null)return if (ruleFileList.any { !it.stop && pUrl(urlReg,websiteHost,webDomain,it.wr)!=null }) null else reg
            }
        }
        return null
    }

    /**
     * ：读取被屏蔽的元素列表
     *  如果返回 null 表示不屏蔽
     */
    fun pElemList(website:String): List<AdReg>? {
        //读取锁被写入锁锁住
        if (readWriteLock.isWriteLocked)return null
        readLock.withLock {
            val l = arrayListOf<AdReg>()
            for (i in ruleFileList){
                if (i.stop)continue //过滤停用规则
                val urlReg = AdUtils.parserUrlRule(website)
                val webDomain = AdUtils.getDomainName(website)
                val websiteHost = UText.Center(website,"://","/")?:UText.Right(website,"://")
                //解析URL错误则不屏蔽
                if (websiteHost==null||urlReg.dns.isEmpty()||website=="")return null
                //判断是否白名单，有白名单返回 null
                if (WhiteListRules.has(websiteHost))return null
                if (pUrl(urlReg,websiteHost,webDomain,i.wr)!=null)return null
                l.addAll(pUrlList(urlReg,websiteHost,webDomain,i.e))
            }
            return l
        }
    }

    /**
     * ：过滤指定规则列表
     */
    private fun pUrl(urlReg:UrlReg, websiteHost:String, websiteDomain:String, ruleList:List<AdReg>):AdReg?{
        //完全匹配域名
        for (i in urlReg.dns){
            // Keys are tried in a fixed order: exact domain for each dns entry, domain prefix, URL
            // start, URL end, each path segment, site domain, then kind 101. The first candidate
            // that passes pR is returned, so this order decides which rule is reported.
            val r = getUrl(ruleList,AdUtils.pDomainKey(i,false))
            for (r2 in r){
                if (pR(r2,urlReg,websiteHost,websiteDomain))return r2
            }
        }
        //匹配域名前部
        run {
            // Both callers return before this when urlReg.dns is empty, so dns[0] always exists
            // here.
            val d = urlReg.dns[0] + (UText.Right(urlReg.url,urlReg.dns[0]))
            val r = getUrl(ruleList, AdUtils.pDnStartKey(d))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, websiteDomain)) return r2
            }
        }
        //匹配开头
        run {
            val r = getUrl(ruleList, AdUtils.pStartKey(urlReg.url))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, websiteDomain)) return r2
            }
        }
        //匹配末尾
        run {
            val r = getUrl(ruleList, AdUtils.pEndKey(urlReg.url))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, websiteDomain)) return r2
            }
        }
        //匹配路由片段
        for (i in urlReg.sss){
            val r = getUrl(ruleList, AdUtils.pSlash(i))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, websiteDomain)) return r2
            }
        }
        //按网站域名匹配
        run {
            val r = getUrl(ruleList, AdUtils.pDomainKey(websiteDomain, true))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, websiteDomain)) return r2
            }
        }
        //查找其他类型规则
        run {
            // Kind 101 is used as a key directly; pR checks such rules with MiniRegex.matches.
            val r = getUrl(ruleList, 101)
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, websiteDomain)) return r2
            }
        }
        //没有找到合适的规则
        return null
    }

    /**
     * ：过滤指定规则列表并返回所有符合条件的规则列表
     */
    private fun pUrlList(urlReg:UrlReg, websiteHost:String, webDomain:String, ruleList:List<AdReg>):List<AdReg>{
        // Uses the same key order as pUrl but keeps every candidate that passes pR instead of
        // stopping at the first.
        val rr = arrayListOf<AdReg>()
        //完全匹配域名
        for (i in urlReg.dns){
            val r = getUrl(ruleList,AdUtils.pDomainKey(i,false))
            for (r2 in r){
                if (pR(r2,urlReg,websiteHost,webDomain))rr.add(r2)
            }
        }
        //匹配域名前部
        run {
            val d = urlReg.dns[0] + (UText.Right(urlReg.url,urlReg.dns[0]))
            val r = getUrl(ruleList, AdUtils.pDnStartKey(d))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, webDomain))rr.add(r2)
            }
        }
        //匹配开头
        run {
            val r = getUrl(ruleList, AdUtils.pStartKey(urlReg.url))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, webDomain))rr.add(r2)
            }
        }
        //匹配末尾
        run {
            val r = getUrl(ruleList, AdUtils.pEndKey(urlReg.url))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, webDomain))rr.add(r2)
            }
        }
        //匹配路由片段
        for (i in urlReg.sss){
            val r = getUrl(ruleList, AdUtils.pSlash(i))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, webDomain))rr.add(r2)
            }
        }
        //按网站域名匹配
        run {
            val r = getUrl(ruleList, AdUtils.pDomainKey(webDomain, true))
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, webDomain))rr.add(r2)
            }
        }
        //查找其他类型规则
        run {
            val r = getUrl(ruleList, 101)
            for (r2 in r) {
                if (pR(r2, urlReg, websiteHost, webDomain))rr.add(r2)
            }
        }
        return rr
    }

    //判断规则是否和网址相符
    private fun pR(ad:AdReg,urlReg:UrlReg,websiteHost:String,websiteDomain:String):Boolean{
        // Each character of g is an independent condition on the request type or on whether the
        // request host lies within the site domain. Any failed condition rejects the rule before gn or
        // the pattern is checked.
        val r = ad.r

        //g 过滤
        if (ad.g!=""){
            for (i in 0 until ad.g.length){
                // Each character of g is read as its own one-character condition. For g "1G",
                // ftype must be "1" and dns must contain the site domain.
                val g = ad.g.substring(i,i+1)
                when(g){
                    "A"-> if (urlReg.ftype=="9")return false
                    "9"-> if (urlReg.ftype!="9")return false
                    "2"-> if (urlReg.ftype=="1")return false
                    "1"-> if (urlReg.ftype!="1")return false
                    "4"-> if (urlReg.ftype=="3")return false
                    "3"-> if (urlReg.ftype!="3")return false
                    "6"-> if (urlReg.ftype=="5")return false
                    "5"-> if (urlReg.ftype!="5")return false
                    "F"-> if (urlReg.dns.contains(websiteDomain))return false
                    "G"-> if (!urlReg.dns.contains(websiteDomain))return false
                    "D"-> if (urlReg.ftype!="D")return false
                    "E"-> if (urlReg.ftype=="D")return false
                }
            }
        }

        //包含网址
        if (ad.gn!=""){
            // The appended "|" only adds an empty last entry, which is skipped. For gn
            // "a.com|~b.com", host "x.b.com" fails on the ~ entry and host "c.com" passes because
            // the ~ entry sets f.
            val l = (ad.gn+"|").split("|")
            var f = false
            for (g_ in l){
                if (g_.isEmpty())continue
                if (g_.startsWith("~")){
                    // ~ 开头表示排除该网站
                    if (websiteHost.contains(g_.substring(1))){
                        return false
                    }else{
                        f = true
                    }
                }else{
                    if (websiteHost.contains(g_)){
                        f = true
                        // A positive hit ends the loop, so ~ entries after it are never checked.
                        break
                    }
                }
            }
            // f stays false when every entry is empty, or when no positive entry matched and no ~
            // entry was reached.
            if (!f)return false
        }

        //type 103 全字符匹配
        if (ad.k==103)return UText.equals(urlReg.url,r)
        //type 101 简易正则匹配
        if (ad.k==101)return MiniRegex.matches(urlReg.url,r,false)
        //开始匹配网址
        return MiniRegex.parser(urlReg.url,r,UText.toInt(ad.k.toString().substring(0,1))==4)
    }

    /**
     * ：在规则列表中找到有效规则
     *  在数组中查找规则
     */
    private fun getUrl(list:List<AdReg>,t:Int):List<AdReg>{
        // Precondition: list is sorted by k in ascending order, since both the early exit against
        // the last k and the binary search rely on it.
        val l = arrayListOf<AdReg>()
        //---处理不合理搜索---
        // *如果搜索类型为0，这是不合理的代码，一般是自定义代码
        if (list.size==0||t==0||t>list[list.lastIndex].k) return l
        // 使用二分法查找
        var l2 = 0
        var r = list.lastIndex
        while (l2<=r){
            val m = (l2+r)/2
            if(t==list[m].k){
                // 向左找全
                var index = m
                // For k values [1,3,3,3,5] and t 3, m is 2, index 1 is added here, index 3 below,
                // and index 2 last.
                while (--index>=0&&list[index].k==t)l.add(list[index])
                // 向右另一侧找全
                var index2 = m
                while (++index2<list.size&&list[index2].k==t)l.add(list[index2])
                // 将规则添加到列表
                l.add(list[m])
                break
            }
            // When t is not present the loop ends with l2 past r and an empty list is returned.
            if (list[m].k<t)l2=m+1
            else if (list[m].k>t) r=m-1
        }
        return l
    }

}
