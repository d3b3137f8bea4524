// Replacement of the host framework's FeeInfo, written for this project.
package com.vimedia.pay.manager;

import android.util.Xml;

import com.vimedia.core.common.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The fee items of a pay agent, read from its fee file: <feedata><item id price code desc/>...</feedata>. */
public class FeeInfo {
    private static final String TAG = "FeeInfo";

    public static class FeeItem {
        private final int id;
        private final int price;
        private final String code;
        private final String desc;

        FeeItem(int id, int price, String code, String desc) {
            this.id = id;
            this.price = price;
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        // null when the item has no desc.
        public String getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            return "FeeItem{id=" + id + ", price=" + price + ", code=" + code + ", desc=" + desc + "}";
        }
    }

    private final List<FeeItem> items = new ArrayList<>();

    public static FeeInfo parse(InputStream in) throws XmlPullParserException, IOException {
        FeeInfo info = new FeeInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                continue;
            }
            String id = parser.getAttributeValue(null, "id");
            String price = parser.getAttributeValue(null, "price");
            try {
                info.items.add(new FeeItem(Integer.parseInt(id.trim()), Integer.parseInt(price.trim()),
                        parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "desc")));
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "skip item with id=" + id + " price=" + price);
            }
        }
        return info;
    }

    // The item with that id and that price, else null.
    public FeeItem getFeeItem(int payId, int price) {
        for (FeeItem item : items) {
            if (item.id == payId && item.price == price) {
                return item;
            }
        }
        return null;
    }
}
