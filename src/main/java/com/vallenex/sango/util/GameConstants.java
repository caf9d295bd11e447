/*
 * Shared static lookup tables for colors, formations, tiles, terrain costs, levels, soldier types
 * and attribute thresholds. They have no accessors, so callers depend on each array's shape and
 * element order. Formation slot pairs use first values 2–5 in formationSlotsA and 7–12 in
 * formationSlotsB, so the two sets never share a row. In unitStatTable every triple sums to 10,
 * and each type's rows stop changing from index 7. tierThresholds runs by descending minimum down
 * to 0, so every non-negative value meets at least its last row.
 */
package com.vallenex.sango.util;

import com.badlogic.gdx.graphics.Color;
import com.vallenex.sango.entity.type.SoldierType;

public final class GameConstants {
    
    /**黑化亮度，黑暗时,明暗度数*/
    public static final int[] tintValues = new int[]{189, 189, 184};

    /**
     * Twenty-one colors, starting with YELLOW and ending with WHITE, mix libGDX presets with RGBA
     * values in the range 0–1. The array is not final, so entries can be reassigned at runtime.
     */
    public static Color[] colorPalette = new Color[]{Color.YELLOW,
        new Color(0.25490198f, 0.4117647f, 0.88235295f, 1.0f),
        new Color(0.8901961f, 0.8117647f, 0.34117648f, 1.0f),
        new Color(1.0f, 0.6f, 0.07058824f, 1.0f),
        new Color(0.41568628f, 0.3529412f, 0.8039216f, 1.0f),
        new Color(0, 1, 1, 1),
        new Color(0.21960784f, 0.36862746f, 0.05882353f, 1),
        Color.GREEN,
        new Color(0.03137255f, 0.18039216f, 0.32941177f, 1),
        new Color(0.5019608f, 0.16470589f, 0.16470589f, 1),
        Color.BLACK,
        new Color(0.0f, 0.7882353f, 0.34117648f, 1.0f),// Green Emerald
        new Color(1.0f, 0.5019608f, 0, 1),
        new Color(0.8235294f, 0.4117647f, 0.11764706f, 1),
        new Color(0.5411765f, 0.16862746f, 0.8862745f, 1),
        Color.RED,
        Color.BLUE,
        new Color(0.03137255f, 0.18039216f, 0.32941177f, 1),
        new Color(0.85490197f, 0.4392157f, 0.8392157f, 1),
        new Color(1, 0, 0.5019608f, 1),
        Color.WHITE
    };
    /**城镇阴影颜色*/
    public static Color shadowColor = new Color(0.31764707f, 0.31764707f, 0.19215687f, 0.9f);
    /***布阵角色对应索引位置*/
    public static final int[][][] formationSlotsA = new int[][][]{
        {{5, 0}, {4, 1}, {4, 2}, {3, 0}, {3, 3}, {3, 4}, {3, 5}, {2, 6}, {2, 7}, {2, 8}}, //脚踏
        {{5, 0}, {5, 8}, {4, 1}, {4, 3}, {4, 5}, {4, 7}, {3, 2}, {3, 6}, {2, 3}, {2, 5}}, //长形
        {{5, 4}, {4, 3}, {4, 5}, {3, 2}, {3, 4}, {3, 6}, {2, 1}, {2, 3}, {2, 5}, {2, 7}}, //偃月
        {{5, 2}, {5, 4}, {5, 6}, {4, 3}, {4, 5}, {3, 2}, {3, 4}, {3, 6}, {2, 3}, {2, 5}} // 鱼鳞
};
    /***布阵角色对应索引位置*/
    public static final int[][][] formationSlotsB = new int[][][]{
        {{7, 1}, {7, 7}, {8, 1}, {8, 7}, {9, 0}, {9, 8}, {11, 3}, {11, 5}, {12, 3}, {12, 5}}, //方陣
        {{7, 2}, {7, 6}, {8, 2}, {8, 6}, {9, 0}, {9, 8}, {11, 3}, {11, 4}, {11, 5}, {12, 4}}, //衡軛
        {{7, 2}, {7, 8}, {9, 1}, {9, 9}, {11, 2}, {11, 4}, {11, 6}, {11, 8}, {12, 4}, {12, 6}} //箕鋒
    };

    /**
     * The four groups hold 9, 6, 3 and 1 names, so any index into a group must be bounded by that
     * row's own length.
     */
    public static final String[][] generalNamesByGroup = new String[][]{
        {"程昱", "荀彧", "法正", "田丰", "吕蒙", "诸葛瑾", "杨修", "鲁肃", "马良"}, //9
        {"郭嘉", "姜维", "徐庶", "陆逊", "诸葛恪", "钟会"}, //6
        {"庞统", "周瑜", "司马懿"}, {"诸葛亮"}
    };
    
    /**
     * Lists 0–30, the 31 column indices of every terrainCostTable row. In that table's first row,
     * the -1 entries fall at column 0 and at exactly the columns listed in blockedTileIndices.
     */
    public static int[] allTileIndices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    /**无法通过的格子*/
    public static int[] blockedTileIndices = new int[]{6, 7, 12, 15, 16, 18, 27, 28, 29, 30};
    /**可以通过的格子*/
    public static int[] passableTileIndices = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 23, 25, 26, 27, 28, 29, 31, 32, 33, 35, 37, 38, 39, 40, 41, 45, 46, 51, 52, 55, 56, 57, 58, 59, 61, 62, 63, 64, 65, 67, 68, 69, 70, 71, 73, 74, 75, 76, 80, 81, 82, 87};
    /**水池上的可行走格子*/
    public static int[] waterTileIndices = new int[]{1, 2, 3, 4, 5, 6, 8, 12, 13, 14, 15, 16, 17, 19, 20, 29, 30, 31, 35, 36, 38, 45, 46, 47, 48, 49, 53, 54, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 82, 92, 96, 97, 100, 101, 102, 103, 104, 105, 107, 108, 109, 111, 112, 113, 114, 115, 117, 118, 119, 120, 121, 125, 130};
    /**树林上的可行走格子*/
    public static int[] forestTileIndices = new int[]{1, 2, 3, 4, 5, 9, 10, 11, 12, 17, 18, 19, 20, 21, 27, 28, 33, 34, 36, 37, 38, 43, 44, 45, 46, 49, 50, 51, 52, 57, 58, 59, 60, 74, 75, 85, 86, 93, 94, 95};
    /**高地上的可行走格子*/
    public static int[] hillTileIndices = new int[]{1, 2, 3, 4, 6, 8, 9, 10, 11, 12, 16};
    /**道路上的可行走格子*/
    public static int[] roadTileIndices = new int[]{16, 17, 22, 23, 29, 31, 32, 33, 35, 36, 37, 38, 40, 41, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 61, 62, 63, 64, 67, 68, 69, 70};
    /**桥梁的格子*/
    public static int[] bridgeTileIndices = new int[]{1, 2, 3, 7, 9, 13, 14, 15, 19, 31, 34, 36, 37};
    /**地形移动花费表*/
    public static final int[][][] terrainCostTable = new int[][][]{
         {//徒歩
             {-1, 4, 4, 6, 4, 6, -1, -1, 4, 4, 6, 6, -1, 6, 6, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 6, -1, -1, -1, -1},
             {-1, 4, 4, 4, 6, 4, -1, -1, 6, 4, 6, 6, -1, 6, 6, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 6, -1, -1, -1, -1},
             {-1, 5, 6, 6, 6, 6, -1, -1, 4, 4, 4, 4, -1, 4, 4, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 4, -1, 4, -1, -1},
             {-1, 3, 3, 5, 5, 8, -1, -1, 8, 3, 8, 8, -1, 8, 8, -1, -1, 3, -1, 6, 6, 6, 6, 6, 6, 6, 8, -1, -1, -1, -1},
             {-1, 4, 4, 4, 4, 4, -1, -1, 4, 4, 4, 4, -1, 8, 8, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 8, -1, -1, -1, -1},
             {-1, 3, 3, 4, 5, 5, -1, -1, 5, 3, 8, 8, -1, 8, 8, -1, -1, 3, -1, 6, 6, 6, 6, 6, 6, 6, 8, -1, -1, -1, -1},
             {-1, 4, 4, 6, 6, 6, -1, -1, 6, 6, 6, 8, -1, 6, 6, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 6, -1, -1, -1, -1},
             {-1, 3, 4, 5, 5, 6, -1, -1, 5, 5, 5, 6, -1, 8, 8, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 6, -1, -1, -1, -1},
             {-1, 4, 4, 4, 6, 4, -1, -1, 6, 4, 6, 6, -1, 6, 6, -1, -1, 4, -1, 6, 6, 6, 6, 6, 6, 6, 6, -1, -1, -1, -1},
         }
     };
    /**
     * Row n (0–19) follows {50n+1, 5n+5, 125n(n+1)}. For example, row 3 is {151, 20, 1500}, and
     * the third value grows by 250 more with each row.
     */
    public static final int[][] levelRewardTable = new int[][]{
            //0
            {1, 5, 0}, {51, 10, 250}, {101, 15, 750}, {151, 20, 1500}, {201, 25, 2500},
            {251, 30, 3750}, {301, 35, 5250}, {351, 40, 7000}, {401, 45, 9000}, {451, 50, 11250},
            //10
            {501, 55, 13750}, {551, 60, 16500}, {601, 65, 19500}, {651, 70, 22750}, {701, 75, 26250},
            {751, 80, 30000}, {801, 85, 34000}, {851, 90, 38250}, {901, 95, 42750}, {951, 100, 47500}
    };
    /**攻防兵单位属性*/
    public static final int[][][] unitStatTable = new int[][][]{
            {
                    {0, 3, 7}, {0, 4, 6}, {1, 4, 5}, {2, 3, 5}, {2, 4, 4},
                    {3, 4, 3}, {4, 3, 3}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2},
                    {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2},
                    {4, 4, 2}, {4, 4, 2}, {4, 4, 2}, {4, 4, 2}
            }, //枪兵
            {
                    {1, 2, 7}, {1, 3, 6}, {2, 3, 5}, {3, 3, 4}, {3, 4, 3},
                    {4, 3, 3}, {5, 3, 2}, {5, 4, 1}, {5, 4, 1}, {5, 4, 1},
                    {5, 4, 1}, {5, 4, 1}, {5, 4, 1}, {5, 4, 1}, {5, 4, 1},
                    {5, 4, 1}, {5, 4, 1}, {5, 4, 1}, {5, 4, 1}
            }, //骑兵
            {
                    {2, 3, 5}, {2, 4, 4}, {3, 3, 4}, {4, 3, 3}, {5, 3, 2},
                    {5, 4, 1}, {6, 3, 1}, {6, 4, 0}, {6, 4, 0}, {6, 4, 0},
                    {6, 4, 0}, {6, 4, 0}, {6, 4, 0}, {6, 4, 0}, {6, 4, 0},
                    {6, 4, 0}, {6, 4, 0}, {6, 4, 0}, {6, 4, 0}
            } //弓兵
    };
    /**
     * 属性门槛<br>
     * */
    public static final int[][] tierThresholds = new int[][]{
            //0   1  2   3   4   5
            {91, 1}, {81, 2}, {71, 4}, {51, 5}, {30, 6}, {0, 7}
    };
    /**
     * These three fixed strings are used as they stand.
     */
    public static final String[] lookupCodes = new String[]{"8A", "11C", "322"};

    /**
     * Both codes are computed once during class initialization, so an exception thrown by
     * SignUtil.sign makes the whole class fail to load.
     */
    public static final String firstLookupCode = SignUtil.sign("13000");
    public static final String secondLookupCode = SignUtil.sign("1000");
    /**兵种名字*/
    public static final String[] soldierTypeNames = new String[]{"枪兵", "骑兵", "弓兵", "藤甲兵",
            "陷阵营", "白耳精兵", "虎卫军", "虎豹骑", "西凉铁骑", "白马义从",
            "先登死士", "诸葛连弩", "守城弓兵", "主将"};
    /**兵种枚举类*/
    public static final SoldierType[] soldierTypes = new SoldierType[]{
            SoldierType.RIFLEMAN, SoldierType.KNIGHT, SoldierType.ARCHER,
            SoldierType.PLANT_ARMOR, SoldierType.HEAVY_RIFLEMAN,
            SoldierType.LIGHT_RIFLEMAN, SoldierType.TIGER_PROTECT, SoldierType.HEAVY_KNIGHT,
            SoldierType.XILIANG_KNIGHT, SoldierType.HORSE_ARCHER, SoldierType.CROSSBOW,
            SoldierType.CROSSBOW_KNIGHT, SoldierType.ENHANCE_CROSSBOW, SoldierType.GENERAL};

    /**
     * The components equal 0x6A, 0xCE and 0xF2, the same as the [#6ACEF2] markup the strategies
     * use for officer names.
     */
    public static final Color lightBlue = new Color(0.41568628f, 0.80784315f, 0.9490196f, 1.0f);
    public static final Color lightGreen = new Color(0.61960787f, 0.8627451f, 0.5372549f, 1.0f);
    /**
     * The components equal 0xDA, 0x79 and 0x00, the same as the [#DA7900] markup used for amounts
     * in hints and titles.
     */
    public static final Color orangeHighlight = new Color(0.85490197f, 0.4745098f, 0.0f, 1.0f);
    /**
     * Two opaque dark tones, a green and a brown.
     */
    public static final Color[] darkTones = new Color[]{
        new Color(0.0f, 0.3372549f, 0.12156863f, 1.0f),
        new Color(0.49803922f, 0.1764706f, 0.0f, 1.0f)
    };
}
