/*
 * Holds a fixed emoticon catalogue built once by the static initializer when the class loads:
 * three ordered lists of 25, 25 and 12 entries, plus one lookup map from each entry's srv code to
 * its Face. The getInstance singleton only gives callers an object through which to read this
 * static data, and creating or fetching it changes nothing. The list getters return the sets in
 * their declared order, while isFace and getBySrv resolve a single srv code back to its Face.
 */
package com.zentevio.mobile.im.model;

import com.zentevio.mobile.R;
import com.zentevio.mobile.im.domain.Face;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaceModel {

    /**
     * Keys are srv codes from all three sets. Each set's codes carry a different suffix (_xxl, _xl
     * or none), so no entry overwrites another and the map ends with 62 entries. A repeated code
     * would keep only the Face put last.
     */
    private static Map<String, Face> index = new ConcurrentHashMap<String, Face>();
    /**
     * The two blue sets list the same 25 expressions in the same order with the same drawables and
     * differ only in the code suffix. So one image is reachable under two codes, e.g. [哭_xxl] and
     * [哭_xl] both lead to R.drawable.blue_ku.
     */
    private static List<Face> xiaoxiaolan = new ArrayList<Face>();
    private static List<Face> xiaolan = new ArrayList<Face>();
    private static List<Face> xiaohuang = new ArrayList<Face>();
    private static FaceModel instance;

    static {
        // Each Face gets its srv code, a text and a drawable resource id; insertion order here is
        // the order the getters return.
        xiaoxiaolan.add(new Face("[抓狂_xxl]", "抓狂", R.drawable.blue_zhuakuang));
        xiaoxiaolan.add(new Face("[如花_xxl]", "如花", R.drawable.blue_ruhua));
        xiaoxiaolan.add(new Face("[呕吐_xxl]", "呕吐", R.drawable.blue_outu));
        xiaoxiaolan.add(new Face("[头晕_xxl]", "头晕", R.drawable.blue_touyun));
        xiaoxiaolan.add(new Face("[委屈_xxl]", "委屈", R.drawable.blue_weiqu));
        xiaoxiaolan.add(new Face("[哭_xxl]", "哭", R.drawable.blue_ku));
        xiaoxiaolan.add(new Face("[微笑_xxl]", "微笑", R.drawable.blue_weixiao));
        xiaoxiaolan.add(new Face("[挑衅_xxl]", "挑衅", R.drawable.blue_tiaoxin));
        xiaoxiaolan.add(new Face("[囧样_xxl]", "囧样", R.drawable.blue_jiongyang));
        xiaoxiaolan.add(new Face("[不鸟你_xxl]", "不鸟你", R.drawable.blue_buniaoni));
        xiaoxiaolan.add(new Face("[石化_xxl]", "石化", R.drawable.blue_shihua));
        xiaoxiaolan.add(new Face("[无聊_xxl]", "无聊", R.drawable.blue_wuliao));
        xiaoxiaolan.add(new Face("[擦汗_xxl]", "擦汗", R.drawable.blue_cahan));
        xiaoxiaolan.add(new Face("[中箭_xxl]", "中箭", R.drawable.blue_zhongjian));
        xiaoxiaolan.add(new Face("[吐舌头_xxl]", "吐舌头", R.drawable.blue_tushetou));
        xiaoxiaolan.add(new Face("[色迷迷_xxl]", "色迷迷", R.drawable.blue_semimi));
        xiaoxiaolan.add(new Face("[期待_xxl]", "期待", R.drawable.blue_qidai));
        xiaoxiaolan.add(new Face("[好困_xxl]", "好困", R.drawable.blue_haokun));
        xiaoxiaolan.add(new Face("[无语_xxl]", "无语", R.drawable.blue_wuyu));
        xiaoxiaolan.add(new Face("[坏主意_xxl]", "坏主意", R.drawable.blue_huaizhuyi));
        xiaoxiaolan.add(new Face("[Hi_xxl]", "Hi~", R.drawable.blue_hi));
        xiaoxiaolan.add(new Face("[抠鼻_xxl]", "抠鼻", R.drawable.blue_koubi));
        xiaoxiaolan.add(new Face("[冷_xxl]", "冷", R.drawable.blue_neng));
        xiaoxiaolan.add(new Face("[撒花_xxl]", "撒花", R.drawable.blue_sahua));
        xiaoxiaolan.add(new Face("[赞_xxl]", "赞", R.drawable.blue_zan));
        // Registers every entry of the set just built under its srv code; the same step follows
        // each of the other two sets.
        for (Face tmp : xiaoxiaolan) {
            index.put(tmp.getSrv(), tmp);
        }

        xiaolan.add(new Face("[抓狂_xl]", "抓狂", R.drawable.blue_zhuakuang));
        xiaolan.add(new Face("[如花_xl]", "如花", R.drawable.blue_ruhua));
        xiaolan.add(new Face("[呕吐_xl]", "呕吐", R.drawable.blue_outu));
        xiaolan.add(new Face("[头晕_xl]", "头晕", R.drawable.blue_touyun));
        xiaolan.add(new Face("[委屈_xl]", "委屈", R.drawable.blue_weiqu));
        xiaolan.add(new Face("[哭_xl]", "哭", R.drawable.blue_ku));
        xiaolan.add(new Face("[微笑_xl]", "微笑", R.drawable.blue_weixiao));
        xiaolan.add(new Face("[挑衅_xl]", "挑衅", R.drawable.blue_tiaoxin));
        xiaolan.add(new Face("[囧样_xl]", "囧样", R.drawable.blue_jiongyang));
        xiaolan.add(new Face("[不鸟你_xl]", "不鸟你", R.drawable.blue_buniaoni));
        xiaolan.add(new Face("[石化_xl]", "石化", R.drawable.blue_shihua));
        xiaolan.add(new Face("[无聊_xl]", "无聊", R.drawable.blue_wuliao));
        xiaolan.add(new Face("[擦汗_xl]", "擦汗", R.drawable.blue_cahan));
        xiaolan.add(new Face("[中箭_xl]", "中箭", R.drawable.blue_zhongjian));
        xiaolan.add(new Face("[吐舌头_xl]", "吐舌头", R.drawable.blue_tushetou));
        xiaolan.add(new Face("[色迷迷_xl]", "色迷迷", R.drawable.blue_semimi));
        xiaolan.add(new Face("[期待_xl]", "期待", R.drawable.blue_qidai));
        xiaolan.add(new Face("[好困_xl]", "好困", R.drawable.blue_haokun));
        xiaolan.add(new Face("[无语_xl]", "无语", R.drawable.blue_wuyu));
        xiaolan.add(new Face("[坏主意_xl]", "坏主意", R.drawable.blue_huaizhuyi));
        xiaolan.add(new Face("[Hi_xl]", "Hi~", R.drawable.blue_hi));
        xiaolan.add(new Face("[抠鼻_xl]", "抠鼻", R.drawable.blue_koubi));
        xiaolan.add(new Face("[冷_xl]", "冷", R.drawable.blue_neng));
        xiaolan.add(new Face("[撒花_xl]", "撒花", R.drawable.blue_sahua));
        xiaolan.add(new Face("[赞_xl]", "赞", R.drawable.blue_zan));
        for (Face tmp : xiaolan) {
            index.put(tmp.getSrv(), tmp);
        }

        xiaohuang.add(new Face("[大哭]", "大哭", R.drawable.yellow_daku));
        xiaohuang.add(new Face("[发呆]", "发呆", R.drawable.yellow_fadai));
        xiaohuang.add(new Face("[愤怒]", "愤怒", R.drawable.yellow_fennu));
        xiaohuang.add(new Face("[害羞]", "害羞", R.drawable.yellow_haixiu));
        xiaohuang.add(new Face("[汗]", "汗", R.drawable.yellow_han));
        xiaohuang.add(new Face("[惊讶]", "惊讶", R.drawable.yellow_jingya));
        xiaohuang.add(new Face("[口水]", "口水", R.drawable.yellow_koushui));
        xiaohuang.add(new Face("[衰]", "衰", R.drawable.yellow_shuai));
        xiaohuang.add(new Face("[微笑]", "微笑", R.drawable.yellow_weixiao));
        xiaohuang.add(new Face("[疑问]", "疑问", R.drawable.yellow_yiwen));
        xiaohuang.add(new Face("[抓狂]", "抓狂", R.drawable.yellow_zhuakuang));
        xiaohuang.add(new Face("[呲牙]", "呲牙", R.drawable.yellow_ziya));
        for (Face tmp : xiaohuang) {
            index.put(tmp.getSrv(), tmp);
        }
    }

    /**
     * Returns the live static list, not a copy: a change made by one caller is seen by every other
     * caller and is not mirrored in the index.
     */
    public List<Face> listXiaoxiaolan() {
        return xiaoxiaolan;
    }

    public List<Face> listxiaolan() {
        return xiaolan;
    }

    public List<Face> listxiaohuang() {
        return xiaohuang;
    }

    /**
     * Exact, case-sensitive match: "[微笑]" and "[微笑_xl]" are faces, "微笑" without brackets is not.
     * ConcurrentHashMap rejects a null key, so a null srv throws NullPointerException instead of
     * returning false.
     */
    public boolean isFace(String srv) {
        return index.containsKey(srv);
    }

    /**
     * Returns null for an unknown code; a null srv throws, as in isFace.
     */
    public Face getBySrv(String srv) {
        return index.get(srv);
    }

    private FaceModel() {
    }

    /**
     * Lazily creates the single instance under the class lock; all the data is static, so the
     * instance itself holds none.
     */
    public static synchronized FaceModel getInstance() {
        if (instance == null) {
            instance = new FaceModel();
        }
        return instance;
    }

}
