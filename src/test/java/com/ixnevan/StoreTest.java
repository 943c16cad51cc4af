/*
 * Walks the store screens reached from 生活集市 against the local server, which serves the store under
 * /c143. limitBuy points StoreUrl at that path, logs in on c047 and taps the button wired to
 * clickToLimitBuy, and store waits for the home tab's goods. The tests cover the home tab, its
 * pull-to-refresh and categories, an item's detail and merchant, and the cart's quantity buttons.
 * They also cover checkout per merchant with and without points, the account's orders, and
 * refusals for a non-member, a missing address, an unreachable store and exhausted stock. Helpers
 * read the server's store orders, member and cart, so each step is checked on both sides.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixnevan.util.StoreUrl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** 生活集市 › 限時搶購: the store's home tab, a category, an item and its merchant; the cart and checkout; the account's orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class StoreTest extends WithServer {

    @After
    public void newProcess() throws Exception {
        // the next test is a new app process: EventBus's default bus keeps the subscribers of the screens left open
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Logs in on c047, opens 生活集市 and taps 限時搶購 (the store set to the stand-in, as a run sets it). */
    private featureButtonView limitBuy(String account, String password) {
        // StoreUrl.address is static and shared by the store screens, so it is set before each
        // login.
        StoreUrl.address = "127.0.0.1:" + server.port() + "/c143";
        HomePage home = Host.login(server.port(), "c047", account, password);
        Host.homeButton(home, home.clickToLifeMarket).performClick();
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        // A one-element array lets the lambda keep the view it found, which is clicked once the
        // condition holds.
        View[] button = new View[1];
        // Polls the menu's whole window for the view whose click is wired to clickToLimitBuy.
        assertTrue(Host.idleUntil(() -> (button[0] = Host.wiredTo(menu.getWindow().getDecorView(), menu.clickToLimitBuy)) != null));
        button[0].performClick();
        return menu;
    }

    private StoreMainPage store() {
        StoreMainPage store = Host.follow(limitBuy("resident01", "home1234"), StoreMainPage.class);
        // Once 保濕乳液 shows, the goods have loaded.
        assertTrue(Host.idleUntil(() -> Host.texts(store).contains("保濕乳液")));
        return store;
    }

    /** Whether the image view comes to show a picture of that colour (the placeholder shows until it is loaded). */
    private static boolean shows(View view, int colour) {
        // Polls until the drawable is a bitmap whose centre pixel has the colour. Anything else, a
        // placeholder included, keeps it waiting.
        return Host.idleUntil(() -> {
            Drawable d = ((ImageView) view).getDrawable();
            if (!(d instanceof BitmapDrawable)) return false;
            android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour;
        });
    }

    /** The i-th shown child of a RecyclerView. */
    private static View row(Activity activity, int list, int i) {
        RecyclerView rows = activity.findViewById(list);
        // Waits until at least i + 1 children are laid out. Only shown children count, not every
        // adapter item.
        assertTrue(Host.idleUntil(() -> rows.getChildCount() > i));
        return rows.getChildAt(i);
    }

    /** Pulls the home tab down: what the layout calls once the pull's spinner has run (Robolectric draws no animation frames). */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads the private refresh listener and calls onRefresh directly, skipping the drag
        // gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The home tab's category cell of that name (the header's goodsclass grid). */
    private static View category(StoreMainPage store, String name) {
        // Child 0 of the home list is the header holding the category grid.
        RecyclerView classes = row(store, R.id.homeview, 0).findViewById(R.id.goodsclass);
        for (int i = 0; i < classes.getChildCount(); i++) {
            View cell = classes.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.classname)).getText().toString().equals(name)) return cell;
        }
        // Fails with the missing name if no shown cell matches.
        throw new AssertionError(name);
    }

    /** The stand-in's order with this id, once it holds it. */
    private JSONObject order(int id) throws Exception {
        JSONArray orders = server.store().getJSONArray("orders");
        // Order ids start at 1, so order n sits at index n - 1 once the array holds n entries.
        assertTrue(Host.idleUntil(() -> orders.length() >= id));
        return orders.getJSONObject(id - 1);
    }

    private JSONObject member() throws Exception {
        return server.store().getJSONArray("members").getJSONObject(0);
    }

    /** The host's part once an activity has finished: it is destroyed, and its delayed posts come due. */
    private static void closed(Activity activity) {
        assertTrue(Host.idleUntil(activity::isFinishing));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        // Advancing the clock one second runs anything posted with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The ids of the goods in the member's cart, as the stand-in holds it. */
    private List<String> cart() throws Exception {
        JSONArray carts = server.store().getJSONArray("carts");
        List<String> items = new java.util.ArrayList<>();
        // Collects member 5102's cart lines as item ids, in the order the server stored them.
        for (int i = 0; i < carts.length(); i++) if (carts.getJSONObject(i).getString("member").equals("5102")) items.add(carts.getJSONObject(i).getString("item"));
        return items;
    }

    /** The cart tab, once its merchants' rows show. */
    private static void cartTab(StoreMainPage store, int merchants) {
        store.findViewById(R.id.tabCart).performClick();
        RecyclerView rows = store.findViewById(R.id.cartlist);
        // Both the adapter count and the laid-out children must match, so that the rows can be
        // clicked.
        assertTrue(Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == merchants && rows.getChildCount() == merchants));
    }

    /** A merchant's 結帳 in the cart, the order confirmed with this address and whether points are used. */
    private StoreOrderCheck checkOut(StoreMainPage store, int merchant, String address, boolean points, String screenshot) throws Exception {
        // merchant is the row index in the cart list.
        row(store, R.id.cartlist, merchant).findViewById(R.id.checkout).performClick();
        StoreOrderCheck check = Host.follow(store, StoreOrderCheck.class);
        Host.type(check, R.id.edit_location, address);
        if (points) check.findViewById(R.id.checkpoint).performClick();
        if (screenshot != null) stubserver.Screen.screenshot(check, screenshot);
        check.findViewById(R.id.submit).performClick();
        // Confirms the submit dialog, which is what sends the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return check;
    }

    @Test
    public void theHomeTabShowsTheGoodsAndACategoryOnlyItsOwn() throws Exception {
        StoreMainPage store = store();
        // Logging in maps c047's household 102 to store member 5102.
        assertEquals("5102", StoreUrl.new_user_id); // the store member of c047's resident 102
        List<String> shown = Host.texts(store);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("有機蘋果禮盒", "NT: 480", "48點", "藍牙耳機", "NT: 1290", "129點", "行動電源")));
        // Home row 1 is the first good after the header. The centre colour of its picture
        // identifies the loaded image.
        assertTrue(shows(row(store, R.id.homeview, 1).findViewById(R.id.itempic), 0xFFC62828)); // store_apple.png
        assertTrue(shows(row(store, R.id.homeview, 5).findViewById(R.id.itempic), 0xFF37474F)); // store_earbuds.png
        stubserver.Screen.screenshot(store, "store_home");

        // Changes the first good's price on the server only, so the new price shows only after the
        // pull reloads.
        server.store().getJSONArray("goods").getJSONObject(0).put("price", 450);
        pull(store.findViewById(R.id.refresh));
        assertTrue(Host.idleUntil(() -> Host.texts(store).contains("NT: 450")));

        category(store, "生鮮蔬果").performClick();
        StoreClassContent fruit = Host.follow(store, StoreClassContent.class);
        assertTrue(Host.idleUntil(() -> Host.texts(fruit).contains("當季蔬菜箱")));
        // The category screen lists its title and then only its own two goods.
        assertEquals(Arrays.asList("生鮮蔬果", "有機蘋果禮盒", "NT: 450", "48點", "當季蔬菜箱", "NT: 350", "35點"), Host.texts(fruit));

        category(store, "生猛海鮮").performClick();
        StoreClassContent fish = Host.follow(store, StoreClassContent.class);
        assertTrue(Host.idleUntil(() -> fish.findViewById(R.id.classtext).isShown()));
        // A category with no goods shows its title and an empty message.
        assertEquals(Arrays.asList("生猛海鮮", "此分類目前沒有商品"), Host.texts(fish));
    }

    @Test
    public void anItemGoesInTheCartAndItsMerchantShowsItsGoods() throws Exception {
        StoreMainPage store = store();
        row(store, R.id.homeview, 1).performClick();
        StoreDetail apple = Host.follow(store, StoreDetail.class);
        assertTrue(Host.idleUntil(() -> Host.texts(apple).contains("有機蘋果禮盒")));
        // The detail shows the price, stock, description and merchant name.
        assertTrue(Host.texts(apple).containsAll(Arrays.asList("$480", "庫存: 30", "商品詳情\n產地直送有機蘋果，一盒八顆", "幸福小舖")));
        assertTrue(shows(apple.findViewById(R.id.ivImage), 0xFFC62828));
        assertTrue(shows(apple.findViewById(R.id.merchantPic), 0xFF6A1B9A)); // the merchant's store_shop_1.png
        stubserver.Screen.screenshot(apple, "store_detail");
        apple.findViewById(R.id.itemAddCart).performClick();
        assertTrue(Host.idleUntil(() -> "新增成功".equals(ShadowToast.getTextOfLatestToast())));
        // The added item 1 joins the end of the three items already in the cart.
        assertEquals(Arrays.asList("3", "6", "7", "1"), cart());

        apple.findViewById(R.id.storedetail).performClick();
        StoreMerchantPage shop = Host.follow(apple, StoreMerchantPage.class);
        assertTrue(Host.idleUntil(() -> Host.texts(shop).contains("嬰兒濕紙巾")));
        assertEquals(Arrays.asList("商家資訊", "幸福小舖", "社區自營的生鮮與生活用品，當日配送到府", "有機蘋果禮盒", "NT: 480", "48點",
                "當季蔬菜箱", "NT: 350", "35點", "保濕乳液", "NT: 260", "26點", "嬰兒濕紙巾", "NT: 199", "20點"), Host.texts(shop));
        assertTrue(shows(shop.findViewById(R.id.mImage), 0xFF6A1B9A));
        stubserver.Screen.screenshot(shop, "store_merchant");

        row(store, R.id.homeview, 5).performClick();
        StoreDetail earbuds = Host.follow(store, StoreDetail.class);
        assertTrue(Host.idleUntil(() -> Host.texts(earbuds).contains("藍牙耳機")));
        // Ordering puts item 5 in the cart and closes the detail.
        earbuds.findViewById(R.id.itemBetting).performClick(); // 下單: into the cart, and the item closes
        assertTrue(Host.idleUntil(earbuds::isFinishing));
        assertEquals(Arrays.asList("3", "6", "7", "1", "5"), cart());
    }

    @Test
    public void theCartIsCheckedOutByMerchantWithAndWithoutPoints() throws Exception {
        StoreMainPage store = store();
        cartTab(store, 2);
        // The first cart adapter is kept so a later check can confirm it was unregistered from
        // EventBus.
        RecyclerView.Adapter<?> first = ((RecyclerView) store.findViewById(R.id.cartlist)).getAdapter();
        List<String> shown = Host.texts(store);
        // After the buttons and tab labels are filtered out, each merchant's name is followed by
        // its items' names, price with points, and quantity.
        assertEquals(shown.toString(), Arrays.asList("幸福小舖", "保濕乳液", "NT: 260   26點", "1", "數位生活館", "筆電散熱墊", "NT: 690   69點", "1",
                "行動電源", "NT: 100   100點", "1"), shown.stream().filter(t -> !Arrays.asList("-", "+", "結帳", "限時搶購", "首頁", "購物車", "會員").contains(t)).collect(java.util.stream.Collectors.toList()));
        View lotion = row(store, R.id.cartlist, 0);
        // Starting from 1, two plus clicks and one minus click leave 2.
        lotion.findViewById(R.id.cartplus).performClick();
        lotion.findViewById(R.id.cartplus).performClick();
        lotion.findViewById(R.id.cartminus).performClick();
        assertEquals("2", ((TextView) lotion.findViewById(R.id.cartnumber)).getText().toString());
        stubserver.Screen.screenshot(store, "store_cart");

        StoreOrderCheck check = checkOut(store, 0, "幸福社區A棟5樓", false, "store_order_check");
        assertTrue(Host.texts(check).containsAll(Arrays.asList("訂單資訊", "保濕乳液", "商品單價: 260元", "商品編號: 3", "購買數量: 2",
                "目前點數: 300點   ※此交易可以折52點", "姓名: 林小明", "電話: 0912345678", "信箱: ming@example.com", "付款金額為: 520元")));
        JSONObject order = order(4);
        // Order 4 has merchant 1, no points used, a cost of 520, status 0 and one line of item 3
        // at quantity 2.
        assertEquals("1 幸福社區A棟5樓 0 520 0 [{\"id\":\"3\",\"price\":260,\"number\":2}]", order.getString("merchant_id") + " " + order.getString("address")
                + " " + order.getInt("point") + " " + order.getInt("cost") + " " + order.getString("status") + " " + order.getJSONArray("items"));
        // Item 3 has left the cart, while the other merchant's items 6 and 7 remain.
        assertEquals(Arrays.asList("6", "7"), cart());
        // No points were used, so the balance stays at 300.
        assertEquals(300, member().getInt("free_point"));
        // Destroying the finished checkout lets the cart reload without the checked-out line.
        closed(check);
        assertTrue(Host.idleUntil(() -> !Host.texts(store).contains("保濕乳液")));
        cartTab(store, 1);
        assertFalse(EventBus.getDefault().isRegistered(first)); // the cart's first adapter, replaced, hears no more

        check = checkOut(store, 0, "幸福社區A棟5樓", true, null);
        // The total is 690 + 100 = 790, and 69 + 100 = 169 points can be offset.
        assertTrue(Host.texts(check).containsAll(Arrays.asList("筆電散熱墊", "行動電源", "目前點數: 300點   ※此交易可以折169點", "付款金額為: 790元")));
        order = order(5);
        // The amount paid is 790 - 169 = 621, with use_point set to 1.
        assertEquals("2 169 621 1", order.getString("merchant_id") + " " + order.getInt("point") + " " + order.getInt("cost") + " " + order.getString("use_point"));
        // 300 - 169 = 131 points are left.
        assertEquals(131, member().getInt("free_point"));
        assertEquals(Arrays.asList(), cart());
        closed(check);
        // With every line checked out, the cart shows its empty text.
        assertTrue(Host.idleUntil(() -> store.findViewById(R.id.cart_text).isShown()));
        assertTrue(Host.texts(store).contains("購物車是空的"));
    }

    @Test
    public void theAccountShowsTheMemberAndItsOrders() throws Exception {
        StoreMainPage store = store();
        store.findViewById(R.id.tabAccount).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(store).contains("林小明")));
        assertTrue(Host.texts(store).containsAll(Arrays.asList("ming@example.com", "訂單查詢")));
        stubserver.Screen.screenshot(store, "store_account");
        ((android.view.ViewGroup) store.findViewById(R.id.ll_bt_data_config)).getChildAt(0).performClick();
        StoreRecord records = Host.follow(store, StoreRecord.class);
        // Waits for the third record to be laid out. Records are listed newest first.
        row(records, R.id.goodslist, 2); // newest first
        assertEquals(Arrays.asList("訂單查詢", "幸福小舖", "當季蔬菜箱", "總件數: 2件", "交易總額: 549元", "下單時間: 2025-04-10 19:40:00",
                "數位生活館", "行動電源", "總件數: 1件", "交易總額: 0元", "下單時間: 2025-03-20 20:05:00",
                "幸福小舖", "有機蘋果禮盒", "總件數: 1件", "交易總額: 960元", "下單時間: 2025-03-02 10:15:00"), Host.texts(records));
        stubserver.Screen.screenshot(records, "store_records");
        // These are the three orders' statuses in list order. Only the first order is checked in
        // full.
        String[] statuses = {"未付款", "已付款(點數全抵)", "已付款(信用卡付款)"};
        for (int i = 0; i < 3; i++) {
            row(records, R.id.goodslist, i).performClick();
            StoreRecordDetail detail = Host.follow(records, StoreRecordDetail.class);
            assertTrue(Host.texts(detail).contains("訂單狀態:  " + statuses[i]));
            // Rows 1 and 2 are checked only for their status.
            if (i > 0) continue;
            assertEquals(Arrays.asList("返回", "訂單詳情", "當季蔬菜箱", "商品價格: 350元", "商品編號: 2", "購買數量: 1", "嬰兒濕紙巾", "商品價格: 199元",
                    "商品編號: 4", "購買數量: 1", "收件地址: 幸福社區A棟5樓", "晚上六點後送達", "交易總額: 549元", "訂單狀態:  未付款"), Host.texts(detail));
            stubserver.Screen.screenshot(detail, "store_record_detail");
        }
    }

    @Test
    public void aUserTheStoreHasNoMemberForIsRefusedAndAnOrderNeedsAnAddressAndStock() throws Exception {
        // The store has no member for admin01, so the store login ends in a failure toast.
        limitBuy("admin01", "admin123");
        assertTrue(Host.idleUntil(() -> "登入失敗".equals(ShadowToast.getTextOfLatestToast())));

        // The store is then entered as the resident.
        StoreMainPage store = store();
        cartTab(store, 2);
        // An empty address stops the order with a toast, and the checkout stays open.
        StoreOrderCheck check = checkOut(store, 0, "", true, null);
        assertTrue(Host.idleUntil(() -> "尚未輸入地址喔".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(check.isFinishing());

        // sent while the store can't be reached: the screen has closed, so a toast tells
        String address = StoreUrl.address;
        // Switches the store address to closedPort's port for this one send. The address is
        // restored afterwards.
        StoreUrl.address = "127.0.0.1:" + closedPort() + "/c143";
        Host.type(check, R.id.edit_location, "幸福社區A棟5樓");
        check.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure reaches the user as a toast, because the checkout has already closed.
        assertTrue(Host.idleUntil(() -> "網路連線異常, 請確認網路狀態後再重新操作".equals(ShadowToast.getTextOfLatestToast())));
        StoreUrl.address = address;
        closed(check);

        server.store().getJSONArray("goods").getJSONObject(2).put("number", 0); // the lotion sold out meanwhile
        // Checking out the lotion again with points now fails on stock.
        checkOut(store, 0, "幸福社區A棟5樓", true, null);
        assertTrue(Host.idleUntil(() -> "保濕乳液 庫存不足".equals(ShadowToast.getTextOfLatestToast())));
        // No order was added and no points were taken.
        assertEquals(3, server.store().getJSONArray("orders").length());
        assertEquals(300, member().getInt("free_point"));
    }
}
