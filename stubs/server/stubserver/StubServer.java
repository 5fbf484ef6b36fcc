// Stands in for the partner's REST server, which can't be had here: serves every call the app
// makes (paths, queries, bodies and reply keys as the app's callers use them) from a small seed
// file, keeps what the app sends, and answers later reads from what it holds. Memory only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Every kind of data the server holds, seed kinds and sent kinds alike, rows as JSON objects. */
    public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** What the app sent: each upload is {batchId, query, body} (body as sent). */
    public final List<JsonObject> orders = table("orders");
    public final List<JsonObject> receivingDocuments = table("receivingDocuments");
    public final List<JsonObject> shelfTags = table("shelfTags");
    public final List<JsonObject> inventoryWorksheets = table("inventoryWorksheets");
    public final List<JsonObject> adjustments = table("adjustments");
    public final List<JsonObject> itemPatches = table("itemPatches");
    public final List<JsonObject> newItems = table("newItems");
    /** Each: {batchId, partnerId, dbName, deviceId, fileName, size, contentBase64}. */
    public final List<JsonObject> databaseFiles = table("databaseFiles");
    /** Live data that the app changes: items (new items, patches), discounts (add, update, delete). */
    public final List<JsonObject> items = table("items");
    public final List<JsonObject> discounts = table("discounts");
    public final List<JsonObject> deletedDiscounts = table("deletedDiscounts");

    private final HttpServer http;
    private long version;
    private long batchId = 1000;

    private final String seedPath;

    private StubServer(String seedPath) throws IOException {
        this.seedPath = seedPath;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Drops everything held and sent, and loads the seed file again. */
    public synchronized void reset() throws IOException {
        for (List<JsonObject> rows : tables.values()) rows.clear();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement row : e.getValue().getAsJsonArray()) table(e.getKey()).add(row.getAsJsonObject());
        }
        for (JsonObject item : items) withItemDefaults(item);
        version = 0;
        batchId = 1000;
        for (List<JsonObject> rows : tables.values())
            for (JsonObject row : rows) if (row.has("version")) version = Math.max(version, row.get("version").getAsLong());
    }

    public static StubServer start() {
        return start("stubs/server/seed.json");
    }

    public static StubServer start(String seedPath) {
        try {
            StubServer s = new StubServer(seedPath);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer s = args.length > 0 ? start(args[0]) : start();
        System.out.println(s.url());
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Registers a device id to a partner, or moves it there when it is already registered. */
    public synchronized void registerDevice(String deviceId, int partnerId) {
        JsonObject d = find(table("devices"), "deviceId", deviceId);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceId", deviceId);
            d.addProperty("coreDeviceId", 501 + table("devices").size());
            d.addProperty("version", 1);
            table("devices").add(d);
        }
        d.addProperty("partnerId", partnerId);
    }

    /** Sets a partner's status (e.g. "A", "T", "C"); its associations get a new version. */
    public synchronized void setPartnerStatus(int partnerId, String statusId) {
        find(table("partners"), "partnerId", partnerId).addProperty("statusId", statusId);
        for (JsonObject a : table("associatedPartners"))
            if (a.get("associatedPartnerId").getAsInt() == partnerId) a.addProperty("version", ++version);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] in = readAll(ex.getRequestBody());
            Object reply = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), q, in,
                    ex.getRequestHeaders().getFirst("Content-Type"));
            if (reply instanceof Reply) {
                status = ((Reply) reply).status;
                reply = ((Reply) reply).body;
            }
            body = reply instanceof String ? (String) reply : GSON.toJson((JsonElement) reply);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{") || body.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private Object route(String route, Map<String, String> q, byte[] in, String contentType) {
        int pid = intQ(q, "partnerId");
        long ver = longQ(q, "version");
        String itemId = q.getOrDefault("itemId", "");
        switch (route) {
            case "GET /":
                return "OK";
            case "GET /device/verifydevice":
                return verifyDevice(q.get("deviceId"));
            case "POST /device/uploaddb":
                return uploadDb(in, contentType);
            case "GET /employee/employees":
                return arr(rows("employees", pid));
            case "GET /user/users":
                return arr(rows("users", pid));
            case "GET /Partner/AssociatedPartners":
                return associatedPartners(pid, ver);
            case "GET /api/PartnerSetting":
                return arr(since(rows("partnerSettings", pid), ver));
            case "GET /item/departments":
                return arr(rows("departments", pid));
            case "GET /item/allitems":
                return page(since(rows("items", pid), ver), q, "items");
            case "GET /item/itempacks":
                return arr(since(rows("itemPacks", pid), ver));
            case "GET /item/DeletedItems":
                return arr(since(rows("deletedItems", pid), ver));
            case "GET /Item/ItemFullDetail":
                return itemFullDetail(pid, itemId);
            case "GET /Item/ProductMasterByUpc":
                return productMaster(q.getOrDefault("upc", ""));
            case "POST /Item/NewItem":
                return newItem(pid, q, parse(in).getAsJsonArray());
            case "PATCH /Item/UpdateItem":
            case "PATCH /api/Item/UpdateItem":
                return updateItem(pid, itemId, q, parse(in).getAsJsonArray(), route.contains("/api/"));
            case "GET /item/itemhistory":
                return arr(withItem(rows("orderHistory", pid), itemId));
            case "GET /item/instorepricing":
                return inStorePricing(pid, itemId);
            case "GET /api/Item/ItemSalesHistory":
                return arr(withItem(rows("salesHistory", pid), itemId));
            case "GET /api/Item/ItemDiscounts":
                return arr(since(rows("discounts", pid), ver));
            case "GET /api/Item/DeletedItemDiscounts":
                return arr(since(rows("deletedDiscounts", pid), ver));
            case "POST /api/Item/ItemDiscountAdd":
                return addDiscount(pid, itemId, parse(in).getAsJsonObject());
            case "PUT /api/Item/ItemDiscount":
                return updateDiscount(pid, itemId, parse(in).getAsJsonObject());
            case "DELETE /api/Item/ItemDiscount":
                return deleteDiscount(pid, longQ(q, "discountId"), longQ(q, "employeeId"));
            case "GET /Vendors":
                return arr(since(rows("vendors", pid), ver));
            case "GET /Vendors/BrandOverrides":
                return arr(rows("brandOverrides", pid));
            case "GET /Vendors/ItemOverrides":
                return arr(rows("itemOverrides", pid));
            case "GET /VendorItems":
                return page(itemId.isEmpty() ? since(rows("vendorItems", pid), ver)
                        : withItem(since(rows("vendorItems", pid), ver), itemId), q, "vendorItems");
            case "GET /VendorItemDeals":
                return page(since(rows("vendorItemDeals", pid), ver), q, "vendorItems");
            case "POST /PurchaseOrder/UploadOrder":
                return uploadOrder(pid, q, parse(in).getAsJsonArray());
            case "GET /PurchaseOrder/GetActive":
                return activeOrders(pid);
            case "GET /PurchaseOrder/ActiveWithDetails":
                return activeOrderDetails(pid, intQ(q, "sysOrderId"));
            case "POST /ReceivingDocument/UploadReceivingDocuments":
                return single(receive(pid, q, parse(in)), "batchID");
            case "POST /api/ReceivingDocument/UploadReceivingDocument":
                return single(receive(pid, q, parse(in)), "batchId");
            case "POST /ShelfTags/ImportShelfTags":
                return single(keep(shelfTags, q, parse(in)), "batchID");
            case "POST /api/ShelfTags/ImportShelfTags":
                return single(keep(shelfTags, q, parse(in)), "batchId");
            case "PUT /Item/InventoryAdjustments":
                return adjust(pid, q, parse(in).getAsJsonArray());
            case "PUT /Item/InventoryWorksheet":
                return worksheet(pid, q, parse(in).getAsJsonArray());
            default:
                return new Reply(404, "No route for " + route);
        }
    }

    // ---------------------------------------------------------------- device, partners

    private Object verifyDevice(String deviceId) {
        JsonObject d = find(table("devices"), "deviceId", deviceId);
        if (d == null) return "0";
        JsonObject p = find(table("partners"), "partnerId", d.get("partnerId").getAsInt());
        JsonObject partner = pick(p, "partnerId", "parentId", "partnerName", "statusId");
        partner.addProperty("serviceLevelId", "");
        JsonObject o = pick(d, "version", "deviceId=coreDeviceId");
        o.add("partner", partner);
        return o;
    }

    private Object associatedPartners(int pid, long ver) {
        JsonArray out = new JsonArray();
        for (JsonObject a : since(rows("associatedPartners", pid), ver)) {
            JsonObject p = find(table("partners"), "partnerId", a.get("associatedPartnerId").getAsInt());
            JsonObject o = pick(a, "version");
            o.addProperty("partnerID", p.get("partnerId").getAsString());
            o.add("partnerName", p.get("partnerName"));
            o.add("statusID", p.get("statusId"));
            o.addProperty("serviceLevelID", "");
            out.add(o);
        }
        return out;
    }

    private Object uploadDb(byte[] in, String contentType) {
        JsonObject f = new JsonObject();
        f.addProperty("batchId", ++batchId);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = between(head, "name=\"", "\"");
            if (head.contains("filename=\"")) {
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                f.addProperty("fileName", between(head, "filename=\"", "\""));
                f.addProperty("size", bytes.length);
                f.addProperty("contentBase64", Base64.getEncoder().encodeToString(bytes));
            } else if (name != null) {
                f.addProperty(Character.toLowerCase(name.charAt(0)) + name.substring(1),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        databaseFiles.add(f);
        return "Upload Succeeded: " + f.get("fileName").getAsString() + " (" + f.get("size") + " bytes)";
    }

    // ---------------------------------------------------------------- items

    private static final String[][] ITEM_DEFAULTS = {
            {"upc2", null}, {"upc3", null}, {"itemSize", ""}, {"form", ""}, {"chargeTax1", "false"},
            {"chargeTax2", "false"}, {"chargeTax3", "false"}, {"isEbtEligible", "false"}, {"minimumPrice", "0.0"},
            {"promptForPrice", "false"}, {"askForWeight", "false"}, {"bottleDepositAmount", "0.0"},
            {"includeItemOnLookupList", "false"}, {"cost", "0.0"}, {"calculateCostOfGoodsSold", "false"},
            {"costOfGoodsSoldAccount", ""}, {"revenueAccount", ""}, {"noExtraDiscounts", "false"},
            {"doNotRestockItem", "false"}, {"isNotRewardEligible", "false"}, {"useOverrideFormula", "false"},
            {"overrideFormulaPriceType", ""}, {"overrideFormulaOperator", ""}, {"overrideFormulaOperatorValue", null},
            {"overrideFormulaRounding", null}, {"baseMsrp", null}, {"basePrice", null}, {"cascadeMasterFromPlu", "0"},
            {"quantityOnHand", "0.0"}, {"parMinimumQuantity", "0.0"}, {"parMaximumQuantity", "0.0"}};

    private static JsonObject withItemDefaults(JsonObject item) {
        for (String[] d : ITEM_DEFAULTS)
            if (!item.has(d[0])) item.add(d[0], d[1] == null ? JsonNull.INSTANCE
                    : d[1].isEmpty() ? GSON.toJsonTree("") : JsonParser.parseString(d[1]));
        return item;
    }

    /** An item of the partner by its ItemID, or by any of its UPCs. */
    private JsonObject item(int pid, String code) {
        JsonObject byId = find(rows("items", pid), "itemId", code);
        if (byId != null) return byId;
        for (JsonObject i : rows("items", pid))
            for (String k : new String[]{"upc1", "upc2", "upc3"})
                if (!i.get(k).isJsonNull() && i.get(k).getAsString().equals(code)) return i;
        return null;
    }

    private List<JsonObject> packs(int pid, String itemId) {
        return withItem(rows("itemPacks", pid), itemId);
    }

    private Object itemFullDetail(int pid, String code) {
        JsonObject item = item(pid, code);
        if (item == null) return new Reply(404, "Item Not Found");
        String itemId = item.get("itemId").getAsString();
        JsonObject d = item.deepCopy();
        d.addProperty("isRewardEligible", !item.get("isNotRewardEligible").getAsBoolean());
        for (JsonObject p : packs(pid, itemId)) d.add("itemPack" + (p.get("packId").getAsInt() + 1), p.deepCopy());
        JsonArray discs = new JsonArray();
        for (JsonObject x : withItem(rows("discounts", pid), itemId)) {
            JsonObject o = pick(x, "itemDiscountId=discountId", "discountType=discountAmountType", "amount=discountAmount",
                    "quantity=buyQuantity", "isMoreOnly=moreFlag", "roundToNearest=discountRound", "version");
            o.addProperty("quantityFree", 0);
            o.addProperty("discountLevel", 0);
            o.addProperty("isPercent", "P".equals(x.get("discountAmountType").getAsString()));
            o.add("startDate", day(x.get("startDate")));
            o.add("endDate", day(x.get("endDate")));
            discs.add(o);
        }
        d.add("itemDiscounts", discs);
        JsonArray vis = new JsonArray();
        for (JsonObject x : withItem(rows("vendorItems", pid), itemId)) {
            JsonObject o = pick(x, "version", "vendorID=vendorId", "vendorItemID=vendorItemId", "vendorUPC=vendorUpc",
                    "minQty=minimumQuantity", "maxQty=maximumQuantity", "qtyMultiple=quantityMultiple",
                    "qtyDivisor=quantityDivisor", "casePack", "msrp", "price", "itemStatus");
            o.add("itemStausDate", day(x.get("itemStatusDate")));
            vis.add(o);
        }
        d.add("vendorItems", vis);
        JsonArray deals = new JsonArray();
        for (JsonObject x : withItem(rows("vendorItemDeals", pid), itemId)) {
            JsonObject o = pick(x, "version", "vendorID=vendorId", "vendorItemID=vendorItemId", "quantity", "discountType",
                    "regularPrice", "discountPrice", "discountAmount", "discountFree", "moreFlag", "dealText");
            o.add("startDate", day(x.get("startDate")));
            o.add("endDate", day(x.get("endDate")));
            deals.add(o);
        }
        d.add("vendorItemDeals", deals);
        return d;
    }

    private Object productMaster(String upc) {
        for (JsonObject p : table("productMaster"))
            for (JsonElement u : p.getAsJsonArray("upcs"))
                if (u.getAsString().equals(upc)) return p;
        return new Reply(404, "No Item Found for UPC " + upc);
    }

    /** Adds each item whose ItemID and UPCs the partner does not hold yet; replies with those added. */
    private Object newItem(int pid, Map<String, String> q, JsonArray body) {
        JsonArray added = new JsonArray();
        for (JsonElement e : body) {
            JsonObject in = e.getAsJsonObject();
            boolean known = false;
            for (String k : new String[]{"itemId", "upc1", "upc2", "upc3"})
                if (in.has(k) && !in.get(k).isJsonNull() && !in.get(k).getAsString().isEmpty() && item(pid, in.get(k).getAsString()) != null)
                    known = true;
            if (known) continue;
            JsonObject item = new JsonObject();
            item.addProperty("partnerId", pid);
            item.addProperty("version", ++version);
            for (String k : new String[]{"itemId", "upc1", "upc2", "upc3", "itemName", "itemDescription", "brand",
                    "price", "chargeTax1", "chargeTax2", "chargeTax3", "isEbtEligible", "departmentCode"})
                item.add(k, in.has(k) ? in.get(k) : JsonNull.INSTANCE);
            items.add(withItemDefaults(item));
            added.add(item);
        }
        JsonObject kept = keep(newItems, q, body);
        kept.add("added", added.deepCopy());
        return added;
    }

    /** [S] path -> item key and value type (s string, d number, b boolean). */
    private static final Map<String, String[]> PATCH_FIELDS = new HashMap<>();

    static {
        String[] f = {"UPC", "upc1", "s", "UPC2", "upc2", "s", "UPC3", "upc3", "s", "ItemName", "itemName", "s",
                "ItemDescription", "itemDescription", "s", "ItemSize", "itemSize", "s", "Brand", "brand", "s",
                "Form", "form", "s", "DepartmentCode", "departmentCode", "s", "Cost", "cost", "d", "Price", "price", "d",
                "MinimumPrice", "minimumPrice", "d", "FormulaOverride", "useOverrideFormula", "b",
                "FormulaOperator", "overrideFormulaOperator", "s", "FormulaOperatorValue", "overrideFormulaOperatorValue", "d",
                "ChargeTax1", "chargeTax1", "b", "ChargeTax2", "chargeTax2", "b", "ChargeTax3", "chargeTax3", "b",
                "IsEBTEligible", "isEbtEligible", "b", "DoNotReorder", "doNotRestockItem", "b",
                "IsNotRewardEligible", "isNotRewardEligible", "b", "PosAskWeight", "askForWeight", "b",
                "PromptForPrice", "promptForPrice", "b", "PosLookup", "includeItemOnLookupList", "b",
                "NoExtraDiscounts", "noExtraDiscounts", "b", "BottleDepAmount", "bottleDepositAmount", "d",
                "CalculateCostOfGoodsSold", "calculateCostOfGoodsSold", "b",
                "CostOfGoodsSoldAccount", "costOfGoodsSoldAccount", "s", "RevenueAccount", "revenueAccount", "s",
                "packName", "packName", "s", "packPrice", "packPrice", "d", "packQty", "packQuantity", "d"};
        for (int i = 0; i < f.length; i += 3) PATCH_FIELDS.put(f[i], new String[]{f[i + 1], f[i + 2]});
    }

    /** [U] bare keys that differ from the item keys. */
    private static final Map<String, String> API_PATCH_KEYS = Map.of("formulaOverride", "useOverrideFormula",
            "formulaPriceType", "overrideFormulaPriceType", "formulaOperator", "overrideFormulaOperator",
            "formulaOperatorValue", "overrideFormulaOperatorValue", "formulaRound", "overrideFormulaRounding");

    private Object updateItem(int pid, String itemId, Map<String, String> q, JsonArray body, boolean api) {
        JsonObject item = find(rows("items", pid), "itemId", itemId);
        if (item == null) return new Reply(404, "Item Not Found");
        long v = ++version;
        for (JsonElement e : body) {
            JsonObject op = e.getAsJsonObject();
            String path = op.get("path").getAsString();
            JsonElement value = op.has("value") ? op.get("value") : JsonNull.INSTANCE;
            if (api) {
                if (path.equals("itemId") || path.equals("version")) continue;
                item.add(API_PATCH_KEYS.getOrDefault(path, path), "remove".equals(op.get("op").getAsString()) ? JsonNull.INSTANCE : value);
                continue;
            }
            String[] parts = path.substring(1).split("/");
            if (parts[0].startsWith("itemPack") && parts.length == 2) {
                int row = Integer.parseInt(parts[0].substring(8)) - 1;
                JsonObject pack = null;
                for (JsonObject p : packs(pid, itemId)) if (p.get("packId").getAsInt() == row) pack = p;
                if (pack == null) {
                    pack = GSON.fromJson("{\"packName\":\"\",\"packQuantity\":0,\"packPrice\":0}", JsonObject.class);
                    pack.addProperty("partnerId", pid);
                    pack.addProperty("itemId", itemId);
                    pack.addProperty("itemPackId", 1 + table("itemPacks").stream().mapToInt(p -> p.get("itemPackId").getAsInt()).max().orElse(300));
                    pack.addProperty("packId", row);
                    table("itemPacks").add(pack);
                }
                pack.add(PATCH_FIELDS.get(parts[1])[0], typed(value, PATCH_FIELDS.get(parts[1])[1]));
                pack.addProperty("version", v);
            } else if (PATCH_FIELDS.containsKey(parts[0])) {
                item.add(PATCH_FIELDS.get(parts[0])[0], typed(value, PATCH_FIELDS.get(parts[0])[1]));
            }
        }
        item.addProperty("version", v);
        JsonObject kept = keep(itemPatches, q, body);
        kept.addProperty("batchId", v);
        kept.addProperty("itemId", itemId);
        if (api) return item;
        JsonObject reply = item.deepCopy();
        for (JsonObject p : packs(pid, itemId)) {
            reply.add("itemPack" + (p.get("packId").getAsInt() + 1), pick(p, "packPrice", "itemPackId", "packQty=packQuantity",
                    "packName", "itemId", "version", "packRow=packId"));
        }
        JsonArray out = new JsonArray();
        out.add(reply);
        return out;
    }

    private static JsonElement typed(JsonElement v, String type) {
        if (v.isJsonNull()) return v;
        String s = v.getAsString();
        if (type.equals("b")) return GSON.toJsonTree(Boolean.parseBoolean(s));
        if (type.equals("d")) return GSON.toJsonTree(Double.parseDouble(s));
        return GSON.toJsonTree(s);
    }

    private Object inStorePricing(int pid, String code) {
        JsonObject item = item(pid, code);
        if (item == null) return new Reply(404, "Item Not Found");
        String itemId = item.get("itemId").getAsString();
        double price = item.get("price").getAsDouble();
        double special = 0;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonObject x : withItem(rows("discounts", pid), itemId)) {
            if (x.get("buyQuantity").getAsDouble() > 1 || today.compareTo(day(x.get("startDate")).getAsString()) < 0
                    || today.compareTo(day(x.get("endDate")).getAsString()) > 0) continue;
            double amount = x.get("discountAmount").getAsDouble();
            String type = x.get("discountAmountType").getAsString();
            special = type.equals("E") ? amount : type.equals("D") ? price - amount : price * (1 - amount / 100);
        }
        double active = 0;
        for (JsonObject po : rows("purchaseOrders", pid))
            if (!"Received".equals(po.get("status").getAsString()))
                for (JsonElement l : po.getAsJsonArray("lines"))
                    if (l.getAsJsonObject().get("itemId").getAsString().equals(itemId)) active += l.getAsJsonObject().get("orderQty").getAsDouble();
        double open = 0;
        for (JsonObject upload : orders)
            if (upload.getAsJsonObject("query").get("partnerId").getAsString().equals(String.valueOf(pid)))
                for (JsonElement l : upload.getAsJsonArray("body"))
                    if (l.getAsJsonObject().get("upc").getAsString().equals(itemId)) open += l.getAsJsonObject().get("quantity").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("storePrice", price);
        o.addProperty("storeSpecial", Math.round(special * 100) / 100.0);
        o.add("onHand", item.get("quantityOnHand"));
        o.add("parMin", item.get("parMinimumQuantity"));
        o.add("parMax", item.get("parMaximumQuantity"));
        o.addProperty("activeOrders", active);
        o.addProperty("openOrders", open);
        return o;
    }

    // ---------------------------------------------------------------- discounts

    private static final String[][] DISCOUNT_FIELDS = {{"buyQty", "buyQuantity", "0"}, {"moreFlag", "moreFlag", "false"},
            {"discountAmount", "discountAmount", "0"}, {"discountAmountType", "discountAmountType", "\"P\""},
            {"startDate", "startDate", "null"}, {"endDate", "endDate", "null"}, {"discountRound", "discountRound", "0"},
            {"discountLabel", "discountLabel", "\"\""}, {"employeeId", "employeeId", "null"}};

    private Object addDiscount(int pid, String itemId, JsonObject body) {
        JsonObject d = new JsonObject();
        d.addProperty("partnerId", pid);
        long id = 7000;
        for (String t : new String[]{"discounts", "deletedDiscounts"})
            for (JsonObject x : table(t)) id = Math.max(id, x.get("discountId").getAsLong());
        d.addProperty("discountId", id + 1);
        d.addProperty("itemId", itemId);
        for (String[] f : DISCOUNT_FIELDS) d.add(f[1], body.has(f[0]) ? body.get(f[0]) : JsonParser.parseString(f[2]));
        d.addProperty("version", ++version);
        discounts.add(d);
        JsonObject o = new JsonObject();
        o.add("discountId", d.get("discountId"));
        return o;
    }

    private Object updateDiscount(int pid, String itemId, JsonObject body) {
        JsonObject d = body.has("discountId") ? find(rows("discounts", pid), "discountId", body.get("discountId").getAsLong()) : null;
        if (d == null) return new Reply(404, "Discount Not Found");
        for (String[] f : DISCOUNT_FIELDS) if (body.has(f[0])) d.add(f[1], body.get(f[0]));
        d.addProperty("itemId", itemId);
        d.addProperty("version", ++version);
        return d;
    }

    private Object deleteDiscount(int pid, long discountId, long employeeId) {
        JsonObject d = find(rows("discounts", pid), "discountId", discountId);
        if (d == null) return new Reply(404, "Discount Not Found");
        discounts.remove(d);
        JsonObject x = new JsonObject();
        x.addProperty("partnerId", pid);
        x.add("discountId", d.get("discountId"));
        x.add("itemId", d.get("itemId"));
        x.addProperty("deleteDate", now());
        x.addProperty("employeeId", employeeId);
        x.addProperty("version", ++version);
        deletedDiscounts.add(x);
        return x;
    }

    // ---------------------------------------------------------------- purchase orders, uploads

    private Object activeOrders(int pid) {
        JsonArray out = new JsonArray();
        for (JsonObject po : rows("purchaseOrders", pid))
            if (!"Received".equals(po.get("status").getAsString())) out.add(poHeader(po));
        return out;
    }

    private JsonObject poHeader(JsonObject po) {
        JsonObject h = po.deepCopy();
        JsonArray lines = h.getAsJsonArray("lines");
        h.remove("lines");
        JsonObject vendor = find(rows("vendors", po.get("partnerId").getAsInt()), "vendorId", po.get("vendorId").getAsString());
        h.addProperty("vendorName", vendor == null ? "" : vendor.get("vendorName").getAsString());
        h.addProperty("poLineCount", lines.size());
        double total = 0;
        for (JsonElement l : lines) total += l.getAsJsonObject().get("listPrice").getAsDouble() * l.getAsJsonObject().get("orderQty").getAsDouble();
        h.addProperty("poTotal", Math.round(total * 100) / 100.0);
        return h;
    }

    private Object activeOrderDetails(int pid, int sysOrderId) {
        JsonObject po = find(rows("purchaseOrders", pid), "sysOrderId", sysOrderId);
        if (po == null || "Received".equals(po.get("status").getAsString())) return new Reply(404, "Purchase Order Not Found");
        JsonObject o = new JsonObject();
        o.add("headerData", poHeader(po));
        o.add("detailData", po.get("lines"));
        return o;
    }

    /** Keeps an upload under a new batch id; returns the kept record {batchId, query, body}. */
    private JsonObject keep(List<JsonObject> kind, Map<String, String> q, JsonElement body) {
        JsonObject u = new JsonObject();
        u.addProperty("batchId", ++batchId);
        u.add("query", GSON.toJsonTree(q));
        u.add("body", body);
        kind.add(u);
        return u;
    }

    /** One reply entry for a whole upload, the batch id under the key its caller reads. */
    private static JsonObject single(JsonObject kept, String batchKey) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "Success");
        o.addProperty("statusCode", 200);
        o.add(batchKey, kept.get("batchId"));
        o.addProperty("resultMsg", "Batch " + kept.get("batchId") + " received");
        return o;
    }

    private Object uploadOrder(int pid, Map<String, String> q, JsonArray body) {
        JsonObject kept = keep(orders, q, body);
        for (JsonElement e : body) {
            JsonObject line = e.getAsJsonObject();
            String vendorId = line.get("vendorId").isJsonNull() ? "" : line.get("vendorId").getAsString();
            JsonObject vi = null;
            for (JsonObject x : withItem(rows("vendorItems", pid), line.get("upc").getAsString()))
                if (x.get("vendorId").getAsString().equals(vendorId)) vi = x;
            JsonObject h = new JsonObject();
            h.addProperty("partnerId", pid);
            h.add("itemId", line.get("upc"));
            h.add("poId", kept.get("batchId"));
            h.addProperty("vendorId", vendorId.matches("\\d+") ? Integer.parseInt(vendorId) : 0);
            h.addProperty("poDate", now());
            h.add("orderQty", line.get("quantity"));
            h.addProperty("shipQty", 0);
            h.add("shipPrice", vi == null ? GSON.toJsonTree(0.0) : vi.get("price"));
            table("orderHistory").add(h);
        }
        return single(kept, "batchID");
    }

    /** Receiving documents (one object or an array): stock goes up, their purchase orders close. */
    private JsonObject receive(int pid, Map<String, String> q, JsonElement body) {
        JsonArray docs = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (body.isJsonObject()) docs.add(body);
        for (JsonElement e : docs) {
            JsonObject doc = e.getAsJsonObject();
            JsonObject po = find(rows("purchaseOrders", pid), "sysOrderId", doc.get("SysOrderId").getAsInt());
            if (po != null) po.addProperty("status", "Received");
            for (JsonElement l : doc.getAsJsonArray("LineItems"))
                addOnHand(pid, l.getAsJsonObject().get("ItemId").getAsString(), l.getAsJsonObject().get("QtyReceived").getAsDouble(), false);
        }
        return keep(receivingDocuments, q, body);
    }

    private Object adjust(int pid, Map<String, String> q, JsonArray body) {
        JsonObject kept = keep(adjustments, q, body);
        JsonArray out = new JsonArray();
        for (JsonElement e : body) {
            JsonObject a = e.getAsJsonObject();
            addOnHand(pid, a.get("upc").getAsString(), a.get("adjQuantity").getAsDouble(), false);
            JsonObject o = single(kept, "batchID");
            o.add("upc", a.get("upc"));
            o.addProperty("message", "Adjustment saved");
            out.add(o);
        }
        return out;
    }

    /** A count sets the item's on-hand quantity to the sum of its counted locations. */
    private Object worksheet(int pid, Map<String, String> q, JsonArray body) {
        JsonObject kept = keep(inventoryWorksheets, q, body);
        Map<String, Double> counted = new LinkedHashMap<>();
        for (JsonElement e : body)
            counted.merge(e.getAsJsonObject().get("itemId").getAsString(), e.getAsJsonObject().get("onHandQuantity").getAsDouble(), Double::sum);
        counted.forEach((itemId, qty) -> addOnHand(pid, itemId, qty, true));
        JsonArray out = new JsonArray();
        for (JsonElement e : body) {
            JsonObject o = single(kept, "batchID");
            o.add("batchId", kept.get("batchId"));
            o.add("itemId", e.getAsJsonObject().get("itemId"));
            o.addProperty("message", "Count saved");
            out.add(o);
        }
        return out;
    }

    private void addOnHand(int pid, String code, double qty, boolean replace) {
        JsonObject item = item(pid, code);
        if (item != null) item.addProperty("quantityOnHand", (replace ? 0 : item.get("quantityOnHand").getAsDouble()) + qty);
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> rows(String table, int pid) {
        return table(table).stream().filter(r -> r.get("partnerId").getAsInt() == pid).collect(Collectors.toList());
    }

    private static List<JsonObject> since(List<JsonObject> rows, long ver) {
        return rows.stream().filter(r -> r.get("version").getAsLong() > ver)
                .sorted(Comparator.comparingLong(r -> r.get("version").getAsLong())).collect(Collectors.toList());
    }

    private static List<JsonObject> withItem(List<JsonObject> rows, String itemId) {
        return rows.stream().filter(r -> r.get("itemId").getAsString().equals(itemId)).collect(Collectors.toList());
    }

    private static JsonObject page(List<JsonObject> rows, Map<String, String> q, String key) {
        int page = Math.max(1, intQ(q, "page"));
        int size = q.containsKey("pageSize") ? Math.max(1, intQ(q, "pageSize")) : Math.max(1, rows.size());
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalPages", (rows.size() + size - 1) / size);
        o.addProperty("totalRecords", rows.size());
        int from = Math.min(rows.size(), (page - 1) * size);
        o.add(key, arr(rows.subList(from, Math.min(rows.size(), from + size))));
        return o;
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r.deepCopy());
        return a;
    }

    /** A new object with the listed keys of src; "out=in" renames key in to out. */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            String[] kv = k.split("=");
            o.add(kv[0], src.get(kv[kv.length - 1]));
        }
        return o;
    }

    private static JsonObject find(List<JsonObject> rows, String key, Object value) {
        for (JsonObject r : rows)
            if (r.has(key) && !r.get(key).isJsonNull() && r.get(key).getAsString().equals(String.valueOf(value))) return r;
        return null;
    }

    private static JsonElement day(JsonElement date) {
        return date == null || date.isJsonNull() ? JsonNull.INSTANCE : GSON.toJsonTree(date.getAsString().substring(0, 10));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private static JsonElement parse(byte[] in) {
        return JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        return i < 0 ? null : s.substring(i + start.length(), s.indexOf(end, i + start.length()));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            // [S] values come raw and [U] values percent-encoded; a '+' is kept as it is.
            q.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int intQ(Map<String, String> q, String k) {
        try {
            return Integer.parseInt(q.get(k));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Versions: a missing value, or the text "null" the app sends on an empty table, is 0. */
    private static long longQ(Map<String, String> q, String k) {
        try {
            return Long.parseLong(q.get(k));
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
