/* Stand-in for the invoice (receipt) service the app's InvoiceApi calls, under /receipt/ on this server, answered from the store.
 * Its recognition (api/img, api/pdf) is a plain stand-in of an OCR service: it reads nothing from the picture or PDF and
 * answers every field empty, for the person to fill in on the invoice's info screen. */
package stubs.server;

import static stubs.server.HttpApi.fail;
import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ok;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The app logs in with an OAuth code the main server issued (phone_login), then sends the token in
 * Receipt-token. Uploads (api/img, api/pdf) create an invoice of the form's type with an empty
 * recognition result; PUT api/receipt/{uuid} stores the person's corrected {base, specific}. The
 * buyers ({app}/receipt_info) carry a QR code of their title, made from their fields when none is stored.
 */
public class ReceiptApi {
    private final Store store;
    private final Gson gson = new Gson();

    ReceiptApi(Store store) {
        this.store = store;
    }

    public Object handle(Req r) {
        String p = r.path.trim();
        String[] s = p.split("/");
        synchronized (store) {
            if (p.equals("phone_login")) return login(r);
            String user = store.invoiceTokens.get(r.header("Receipt-token"));
            if (user == null) return fail(HttpApi.ERR_AUTH, "发票服务未登录");
            if (p.equals("api/receipt") && r.method.equals("GET")) return list(user, r);
            if (p.equals("api/amount")) return amount(user, r);
            if ((p.equals("api/img") || p.equals("api/pdf")) && r.method.equals("POST")) return upload(user, r, p.substring(4));
            if (s.length == 3 && p.startsWith("api/receipt/")) {
                Map<String, Object> m = store.invoices.get(s[2]);
                if (m == null || !user.equals(m.get("user"))) return fail(HttpApi.ERR_NOT_FOUND, "发票不存在");
                if (r.method.equals("PUT")) {
                    m.put("modify", gson.fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class));
                    m.put("modify_date", now());
                    return ok(null);
                }
                if (r.method.equals("DELETE")) {
                    store.invoices.remove(s[2]);
                    return ok(null);
                }
            }
            if (s.length == 3 && p.endsWith("/receipt_info")) {
                List<Map<String, Object>> buyers = store.invoiceConsignees.get(s[1]);
                if (buyers != null) for (Map<String, Object> b : buyers) b.putIfAbsent("qrcode", qrcode(b));
                return ok(buyers == null ? new ArrayList<>() : buyers);
            }
            if (s.length == 4 && s[0].equals("img")) {
                byte[] img = store.files.get("receipt/" + s[3]);
                return img == null ? fail(HttpApi.ERR_NOT_FOUND, "没有图片") : new StandInServer.Raw("image/jpeg", img);
            }
        }
        return fail(HttpApi.ERR_NOT_FOUND, "没有此接口：" + p);
    }

    private Object login(Req r) {
        Map<String, String> code = store.oauthCodes.remove(r.p("code"));
        if (code == null || !code.get("userId").equals(r.p("user"))) return fail(HttpApi.ERR_AUTH, "授权码无效");
        String token = UUID.randomUUID().toString();
        store.invoiceTokens.put(token, code.get("userId"));
        return ok(obj("app", r.p("app"), "token", token, "user", code.get("userId"),
                "permit", obj("delete_self", true, "modify_self", true, "query_self", true, "upload", true)));
    }

    private List<Map<String, Object>> mine(String user, Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.invoices.values()) {
            if (user.equals(m.get("user")) && (r.p("type") == null || r.p("type").equals(m.get("type")))) out.add(0, m);
        }
        return out;
    }

    private Object list(String user, Req r) {
        List<Map<String, Object>> all = mine(user, r);
        int size = r.pInt("page_size", 10), from = Math.min(all.size(), r.pInt("page", 0) * size);
        return ok(obj("items", all.subList(from, Math.min(all.size(), from + size)), "total", all.size()));
    }

    private Object amount(String user, Req r) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> m : mine(user, r)) {
            Object base = ((Map<?, ?>) m.get("modify")).get("base");
            Object a = base instanceof Map ? ((Map<?, ?>) base).get("amount") : null;
            try {
                if (a != null) sum = sum.add(new BigDecimal(String.valueOf(a)));
            } catch (NumberFormatException ignored) {
                // an amount that is no number adds nothing
            }
        }
        return ok(obj("amount", sum.toPlainString()));
    }

    private Object upload(String user, Req r, String field) {
        byte[] file = r.files.get(field);
        if (file == null || r.p("type") == null) return fail(HttpApi.ERR_PARAM, field + "和类型不能为空");
        String uuid = UUID.randomUUID().toString().replace("-", "");
        store.files.put("receipt/" + uuid, file);
        Map<String, Object> ocr = obj("uuid", uuid, "base", new LinkedHashMap<>(), "specific", new LinkedHashMap<>());
        Map<String, Object> m = obj("uuid", uuid, "user", user, "type", r.p("type"), "add_date", now(), "modify_date", now(),
                "ocr", ocr, "modify", ocr);
        store.invoices.put(uuid, m);
        return ok(ocr);
    }

    /** The buyer's title as a QR code (Base64 PNG), for a seller to scan: name, tax number, address and phone, bank and account. */
    private static String qrcode(Map<String, Object> b) {
        String text = b.get("company") + "\n" + b.get("no") + "\n" + b.get("address") + " " + b.get("phone") + "\n" + b.get("bank") + " " + b.get("account");
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
