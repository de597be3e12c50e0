// Stand-in for the app's servers, which cannot be reached here: the PPT API behind Constant.XyUrl
// (config.net.APi, APi_Locahost and the AI streams api/ppt/ai/chatCustomer/*), the course API behind
// Constant.XyUrl_test (course.CourseAPi) and the 1pwang home list behind Constant.pptUrl (HttpFactory).
// A plain JDK HTTP server on 127.0.0.1; every answer is computed from the request and the in-memory state
// (users by phone, SMS codes, tokens, orders, purchases, memberships). Requests the app signs are checked
// with SignUtils, tokens against the issued ones; payloads are encoded with AndroidDes3Util.
// An order counts as paid only once the billing stand-ins (the payment providers) record its transaction
// in providerPaid; the purchase or membership follows from that.
package com.selredex.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selredex.config.net.AndroidDes3Util
import com.selredex.config.util.SignUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class StandInServer {
    private data class Type(val typeId: Int, val parentId: Int, val typeSort: Int, val typeName: String)
    private data class Ppt(val pptId: String, val type: Type, val pptName: String, val pptPrice: String)
    private data class Data(val dataId: String, val dataName: String, val dataPrice: String, val ext: String)
    private data class MemberType(val memberId: String, val memberName: String, val memberPrice: String, val memberDays: Int)
    private data class Course(val mainId: String, val mainName: String, val mainPrice: String, val typeId: String)
    private class User(val id: String, var phone: String) {
        var memberId: String? = null
        var memberUntil = 0L
        val bought = linkedSetOf<String>()
    }
    private class Order(val id: String, val userId: String, val pptId: String?, val memberId: String?, val amount: String) {
        var paid = false
    }

    private val gson = Gson()
    private var http: HttpServer? = null
    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}/"

    /** The config (api/ppt/content/white/status). */
    var isShowSinglePay = "1"
    var pptDesigner = "ppt_designer_01"

    private val users = HashMap<String, User>()
    private val tokens = HashMap<String, String>()
    private val codes = HashMap<String, String>()
    private val orders = HashMap<String, Order>()
    private val trans = HashMap<String, String>()
    private var seq = 0

    private val types = listOf(
        Type(1, 0, 0, "全部"), Type(2, 1, 1, "工作总结"), Type(3, 1, 2, "教育课件"), Type(4, 1, 3, "商务策划"),
        Type(21, 2, 1, "年终总结"), Type(22, 2, 2, "述职报告"), Type(23, 2, 3, "工作计划"),
        Type(31, 3, 1, "语文课件"), Type(32, 3, 2, "数学课件"), Type(33, 3, 3, "英语课件"),
        Type(41, 4, 1, "商业计划书"), Type(42, 4, 2, "产品发布"), Type(43, 4, 3, "营销策划"),
    )
    private val prices = listOf("0.00", "9.90", "19.90")
    private val ppts = types.filter { it.parentId > 1 }.flatMap { t ->
        (1..3).map { n -> Ppt("${t.typeId}0$n", t, "${t.typeName}模板$n", prices[n - 1]) }
    }
    private val datas = listOf("docx" to "Word文档", "xlsx" to "Excel表格").flatMapIndexed { i, (ext, name) ->
        (1..4).map { n -> Data("${5 + i}00$n", "$name$n", if (n == 1) "0.00" else "4.90", ext) }
    }
    private val memberTypes = listOf(
        MemberType("1", "月度会员", "19.90", 30), MemberType("2", "季度会员", "39.90", 90),
        MemberType("3", "年度会员", "89.90", 365), MemberType("4", "永久会员", "199.00", 36500),
        MemberType("20", "月度SVIP", "29.90", 30), MemberType("21", "季度SVIP", "59.90", 90),
        MemberType("22", "年度SVIP", "129.90", 365), MemberType("23", "永久SVIP", "299.00", 36500),
    )
    private val courses = (1..6).map { Course("10$it", "职场PPT课程第${it}讲", if (it == 1) "0.00" else "29.90", "26") }

    private val aiFields = mapOf(
        "elvoLia" to listOf("PPT大纲", "topic", "desc"),
        "aiCareerPlan" to listOf("职业规划", "educational", "skill", "mbti", "workInfo"),
        "aiComposition" to listOf("作文", "title", "carrier", "phase", "number"),
        "aiResume" to listOf("简历", "userName", "jobIntention", "workInfo"),
        "aiSpeech" to listOf("演讲稿", "keyWords", "occasion", "language"),
        "aiTeachPlan" to listOf("教学设计", "subject", "phase", "keyWord"),
        "aiThesisDefense" to listOf("答辩稿", "title", "major", "language", "number"),
        "aiWorkSummary" to listOf("工作总结", "position", "content", "number"),
    )
    private val labels = mapOf(
        "topic" to "主题", "desc" to "描述", "educational" to "教育背景", "skill" to "技能", "mbti" to "MBTI",
        "workInfo" to "经历", "title" to "题目", "carrier" to "文体", "phase" to "学段", "number" to "字数",
        "userName" to "姓名", "jobIntention" to "求职意向", "keyWords" to "关键词", "keyWord" to "关键词",
        "occasion" to "场合", "language" to "语言", "subject" to "学科", "major" to "专业",
        "position" to "岗位", "content" to "工作内容",
    )

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                ex.close()
            }
        }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        s.start()
        http = s
    }

    /** Forgets every user, code, token, order and purchase, and restores the config. */
    @Synchronized
    fun reset() {
        users.clear(); tokens.clear(); codes.clear(); orders.clear(); trans.clear(); providerPaid.clear()
        isShowSinglePay = "1"
        pptDesigner = "ppt_designer_01"
    }

    /** The SMS code last issued to this phone (the user reads it off the SMS). */
    @Synchronized
    fun smsCode(phone: String): String? = codes[phone]

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        if (path.startsWith("img/")) return send(ex, 200, "image/png", png(path))
        if (path.startsWith("files/")) {
            val name = path.substringAfter('/')
            val held = ppts.map { "ppt${it.pptId}.pptx" } + datas.map { "data${it.dataId}.${it.ext}" } + courses.map { "course${it.mainId}.pptx" }
            return if (name in held) send(ex, 200, "application/octet-stream", zip(name)) else send(ex, 404, "text/plain", "404".toByteArray())
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: JsonObject()
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val field = { name: String -> json.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: query[name] }
        val token = ex.requestHeaders.getFirst("token")
        val user = token?.let { synchronized(this) { tokens[it]?.let(users::get) } }
        if (token != null && user == null) return sendJson(ex, msg(401, "登录已失效，请重新登录"))
        if (signed(path)) {
            val sign = ex.requestHeaders.getFirst("sign")
            val ts = ex.requestHeaders.getFirst("timestamp")
            if (sign == null || ts == null || sign != SignUtils.addSign(ts, body)) return sendJson(ex, msg(403, "签名校验失败"))
        }
        if (path.startsWith("api/ppt/ai/chatCustomer/")) return stream(ex, path.substringAfterLast('/'), field, user)
        sendJson(ex, synchronized(this) { route(ex, path, field, user) })
    }

    private fun signed(path: String) = path.startsWith("api/ppt/") &&
        listOf("api/ppt/payment/alipay/payV3", "api/ppt/data/", "api/ppt/course/").none { path.startsWith(it) }

    private fun route(ex: HttpExchange, path: String, f: (String) -> String?, u: User?): String {
        settle()
        val unauthorized = msg(401, "请先登录")
        when (path) {
            "api/ppt/phone/code" -> {
                val phone = f("userPhone") ?: ""
                if (!phone.matches(Regex("1\\d{10}"))) return msg(400, "手机号格式不正确")
                codes[phone] = (100000 + (Math.random() * 900000).toInt()).toString()
                return msg(200, "验证码已发送")
            }
            "api/ppt/phone/login" -> {
                val phone = f("userPhone") ?: ""
                if (!useCode(phone, f("code"))) return msg(400, "验证码错误")
                val user = users.values.find { it.phone == phone } ?: User("${10001 + users.size}", phone).also { users[it.id] = it }
                val token = UUID.randomUUID().toString().replace("-", "")
                tokens[token] = user.id
                return ok(mapOf("token" to token, "userId" to user.id, "userInfoVO" to info(ex, user)))
            }
            "api/ppt/phone/bind" -> {
                u ?: return unauthorized
                val phone = f("userPhone") ?: ""
                if (!useCode(phone, f("code"))) return msg(400, "验证码错误")
                if (users.values.any { it.phone == phone && it !== u }) return msg(400, "该手机号已绑定其他账号")
                u.phone = phone
                return msg(200, "绑定成功")
            }
            "api/ppt/user/info" -> return ok(info(ex, u ?: return unauthorized))
            "api/ppt/content/white/status" -> return ok(mapOf("isShowSinglePay" to isShowSinglePay, "pptDesigner" to pptDesigner))
            "api/ppt/content/white/typelist" -> return gson.toJson(mapOf("code" to 200, "msg" to "success", "data" to types, "success" to true))
            "api/ppt/content/white/list" -> {
                val typeId = f("typeId")
                val key = f("keyword")
                val hits = ppts.filter { p ->
                    (typeId.isNullOrEmpty() || p.type.typeId.toString() == typeId) &&
                        (key.isNullOrEmpty() || key in p.pptName || key in p.type.typeName)
                }
                return ok(page(hits, f).map { row(ex, it) })
            }
            "api/ppt/content/white/one" -> {
                val p = ppts.find { it.pptId == f("pptId") } ?: return msg(404, "模板不存在")
                val owner = users[f("userId")]
                val free = p.pptPrice.toDouble() == 0.0 || owner != null && (p.pptId in owner.bought || member(owner))
                return encoded(details(ex, p, false) + ("isTrue" to if (free) "1" else "0"))
            }
            "api/ppt/content/white/memberTypeList" -> return ok(memberTypes)
            "api/ppt/data/white/whiteDataList" -> {
                val ext = if (f("dataFormat").equals("excel", true)) "xlsx" else "docx"
                return ok(page(datas.filter { it.ext == ext }, f).map {
                    mapOf("dataId" to it.dataId, "dataName" to it.dataName, "dataPrice" to it.dataPrice,
                        "dataDesc" to img(ex, "data${it.dataId}"), "dataCover" to img(ex, "cover${it.dataId}"))
                })
            }
            "api/ppt/data/public/downloadUrl" -> {
                u ?: return unauthorized
                val d = datas.find { it.dataId == f("dataId") } ?: return msg(404, "资料不存在")
                return ok(mapOf("downLoadUrl" to url(ex, "files/data${d.dataId}.${d.ext}"), "fileExtension" to d.ext))
            }
            "api/ppt/order/buy/ppt" -> {
                u ?: return unauthorized
                val p = ppts.find { it.pptId == f("pptId") } ?: return msg(404, "模板不存在")
                if (p.pptId in u.bought) return msg(200, "该PPT已经购买")
                return ok(mapOf("orderId" to order(u, p.pptId, null, p.pptPrice).id))
            }
            "api/ppt/order/buy/member" -> {
                u ?: return unauthorized
                val m = memberTypes.find { it.memberId == f("memberId") } ?: return msg(404, "会员类型不存在")
                return ok(mapOf("orderId" to order(u, null, m.memberId, m.memberPrice).id))
            }
            "api/ppt/payment/pay", "api/ppt/payment/alipay/payV3" -> {
                u ?: return unauthorized
                val o = orders[f("bizOrderId")]?.takeIf { it.userId == u.id } ?: return msg(404, "订单不存在")
                val transId = "TR${++seq}"
                trans[transId] = o.id
                if (path.endsWith("payV3")) return ok(mapOf("orderStr" to "out_trade_no=$transId&biz_order_id=${o.id}&total_amount=${o.amount}", "transId" to transId))
                val ts = (System.currentTimeMillis() / 1000).toString()
                val nonce = UUID.randomUUID().toString().replace("-", "")
                return ok(mapOf("appId" to "wx_standin", "partnerid" to "1900000109", "prepayid" to transId, "noncestr" to nonce,
                    "timestamp" to ts, "sign" to SignUtils.addSign(ts, nonce + transId), "transId" to transId))
            }
            "api/ppt/payment/syncTrans" -> {
                u ?: return unauthorized
                val o = orders[trans[f("transId")]]?.takeIf { it.userId == u.id } ?: return msg(404, "交易不存在")
                if (!o.paid) return msg(400, "订单未支付")
                return ok(mapOf("orderId" to o.id, "payStatus" to "SUCCESS"))
            }
            "api/ppt/order/buy/pptlist" -> {
                u ?: return unauthorized
                return ok(u.bought.mapNotNull { id -> ppts.find { it.pptId == id } }.map { row(ex, it) })
            }
            "api/ppt/download/ppt" -> {
                u ?: return unauthorized
                val p = ppts.find { it.pptId == f("pptId") } ?: return msg(404, "模板不存在")
                return encoded(details(ex, p, true))
            }
            "api/ppt/course/details" -> {
                val c = courses.find { it.mainId == f("mainId") } ?: return msg(404, "课程不存在")
                return ok(mapOf("mainId" to c.mainId, "mainName" to c.mainName, "mainPrice" to c.mainPrice, "mainImg" to img(ex, "course${c.mainId}"),
                    "pptContent" to "<h3>${c.mainName}</h3><p>课程价格：¥${c.mainPrice}</p><p>本讲讲解${c.mainName}的制作要点。</p>"))
            }
            "api/ppt/course/download" -> {
                u ?: return unauthorized
                val c = courses.find { it.mainId == f("mainId") } ?: return msg(404, "课程不存在")
                return ok(mapOf("pptDownload" to url(ex, "files/course${c.mainId}.pptx"), "mainName" to c.mainName, "mainImg" to img(ex, "course${c.mainId}")))
            }
            "api/app/home/list" -> {
                val list = courses.filter { f("typeId").isNullOrEmpty() || it.typeId == f("typeId") }
                return ok(page(list, f).map { mapOf("id" to it.mainId, "title" to it.mainName, "img" to img(ex, "course${it.mainId}"), "desc" to "¥${it.mainPrice}") })
            }
            "api/ppt/ai/business" -> {
                val content = f("content") ?: return msg(400, "缺少字段 content")
                return ok("# $content")
            }
        }
        if (path.startsWith("api/ppt/content/white/")) {
            val p = ppts.find { it.pptId == path.substringAfterLast('/') } ?: return msg(404, "模板不存在")
            return encoded(details(ex, p, false))
        }
        return msg(404, "接口不存在：$path")
    }

    private fun stream(ex: HttpExchange, kind: String, f: (String) -> String?, u: User?) {
        val spec = aiFields[kind] ?: return sendJson(ex, msg(404, "接口不存在：$kind"))
        u ?: return sendJson(ex, msg(401, "请先登录"))
        val keys = spec.drop(1) + "userId"
        val missing = keys.firstOrNull { f(it) == null }
        val events = if (missing != null) listOf(gson.toJson(mapOf("code" to -1, "error" to "缺少字段 $missing"))) else {
            val first = f(keys[0])!!
            val parts = listOf("# $first · ${spec[0]}\n\n") +
                keys.dropLast(1).filter { f(it)!!.isNotEmpty() }.map { "## ${labels[it]}\n\n${f(it)}\n\n" }
            parts.map { gson.toJson(mapOf("code" to 200, "data" to it)) } + "{\"code\":200,\"data\":null}"
        }
        ex.responseHeaders.add("Content-Type", "text/event-stream; charset=utf-8")
        ex.sendResponseHeaders(200, 0)
        ex.responseBody.use { out ->
            events.forEach {
                out.write("data: $it\n\n".toByteArray())
                out.flush()
            }
        }
    }

    /** Settles the orders whose transactions the payment provider (the billing stand-ins) reported paid. */
    private fun settle() = trans.filterKeys { it in providerPaid }.values.mapNotNull(orders::get).filter { !it.paid }.forEach { o ->
        o.paid = true
        val u = users.getValue(o.userId)
        o.pptId?.let { u.bought += it }
        memberTypes.find { it.memberId == o.memberId }?.let {
            u.memberUntil = maxOf(u.memberUntil, System.currentTimeMillis()) + it.memberDays * 86_400_000L
            u.memberId = it.memberId
        }
    }

    private fun useCode(phone: String, code: String?): Boolean =
        (code != null && codes[phone] == code).also { if (it) codes.remove(phone) }

    private fun member(u: User) = u.memberUntil > System.currentTimeMillis()

    private fun order(u: User, pptId: String?, memberId: String?, amount: String) =
        Order("NO${System.currentTimeMillis()}${++seq}", u.id, pptId, memberId, amount).also { orders[it.id] = it }

    private fun info(ex: HttpExchange, u: User): Map<String, Any?> {
        val t = memberTypes.find { it.memberId == u.memberId }
        return mapOf("userId" to u.id, "userName" to u.phone, "userNickname" to "用户${u.phone.takeLast(4)}", "userPhone" to u.phone,
            "userHeadimg" to img(ex, "user${u.id}"), "isMember" to if (member(u)) "1" else "0", "memberId" to u.memberId,
            "memberName" to t?.memberName, "memberNumber" to t?.memberDays,
            "memberTime" to t?.let { "${u.memberUntil}" }, "memberTimes" to t?.let { Instant.ofEpochMilli(u.memberUntil).toString() })
    }

    private fun details(ex: HttpExchange, p: Ppt, withFile: Boolean) = mapOf(
        "pptId" to p.pptId, "pptName" to p.pptName, "pptPrice" to p.pptPrice, "pptImg" to img(ex, "ppt${p.pptId}"),
        "pptDesc" to "<h3>${p.pptName}</h3><p>分类：${p.type.typeName}</p><p>适用于${p.type.typeName}的演示模板，可自由编辑。</p>",
        "pptDownload" to if (withFile) url(ex, "files/ppt${p.pptId}.pptx") else "",
    )

    private fun row(ex: HttpExchange, p: Ppt) =
        mapOf("pptId" to p.pptId, "pptName" to p.pptName, "pptImg" to img(ex, "ppt${p.pptId}"), "formType" to "1")

    private fun <X> page(list: List<X>, f: (String) -> String?): List<X> {
        val size = f("pageSize")?.toIntOrNull() ?: 20
        val num = (f("pageNum") ?: f("page"))?.toIntOrNull() ?: 1
        return list.drop((num - 1).coerceAtLeast(0) * size).take(size)
    }

    private fun url(ex: HttpExchange, path: String) = "http://127.0.0.1:${ex.localAddress.port}/$path"
    private fun img(ex: HttpExchange, name: String) = url(ex, "img/$name.png")
    private fun msg(code: Int, msg: String) = gson.toJson(mapOf("code" to code, "msg" to msg))
    private fun ok(data: Any?) = gson.toJson(mapOf("code" to 200, "msg" to "success", "data" to data))
    private fun encoded(data: Any) = ok(AndroidDes3Util.encode(gson.toJson(data)))

    /** A small solid PNG whose colour follows its name. */
    private fun png(name: String): ByteArray {
        val image = BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(0x406080 or (name.hashCode() and 0x3f3f3f)); fillRect(0, 0, 32, 18); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The requested document: a ZIP (the format of pptx/docx/xlsx) holding a text naming it. */
    private fun zip(name: String): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("content.txt")); it.write("文件 $name".toByteArray()); it.closeEntry() }
    }.toByteArray()

    private fun sendJson(ex: HttpExchange, json: String) = send(ex, 200, "application/json; charset=utf-8", json.toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The payment provider's record of paid transactions: the billing stand-ins add to it when they pay. */
        @JvmField
        val providerPaid: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }
}
