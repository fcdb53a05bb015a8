/*
 * Holds fixed tables of int values, each array paired with int constants that give positions
 * inside that array. Nothing here changes at run time: a reader takes an array and then a constant
 * carrying the same number to pick one element, so STYLEABLE_02_INDEX_7 selects 2130968851 from
 * STYLEABLE_02. Every array lists its values in strictly ascending order. A value found in several
 * arrays sits at a different position in each, so an index constant is only meaningful with the
 * array whose number it carries.
 */
package app.resources;

/**
 * Attribute sets of the app's styleables, each followed by the indices of its attributes that the app reads.
 */
public final class StyleableAttrs {
    /**
     * Seventeen values with no index constants beside them. A value's position is its place in
     * this ascending list, counting from 0.
     */
    public static final int[] STYLEABLE_01 = {16842858, 16842868, 16843003, 16843004, 16843005, 16843006, 16843007,
            16843008, 16843009, 16843051, 16843302, 16843313, 16843573, 16843767, 2130968916, 2130968917,
            2130969222};

    /**
     * Twenty-nine values, so valid positions run from 0 to 28, and STYLEABLE_02_INDEX_28 picks the
     * last one, 2130969683. Adding a value anywhere before the end shifts every later position up
     * by one, so each constant past that point must be raised to match.
     */
    public static final int[] STYLEABLE_02 = {2130968641, 2130968650, 2130968651, 2130968847, 2130968848,
            2130968849, 2130968850, 2130968851, 2130968852, 2130968890, 2130968907, 2130968908, 2130968941,
            2130969048, 2130969055, 2130969061, 2130969062, 2130969067, 2130969085, 2130969108, 2130969231,
            2130969346, 2130969396, 2130969405, 2130969406, 2130969532, 2130969536, 2130969670, 2130969683};
    /**
     * Each constant equals the number in its own name, and the gaps (4 to 6, 8, 11, 16 and others)
     * leave those positions unnamed. These are static final ints set from literals, so they are
     * compile-time constants copied into the classes that use them; a changed value only takes
     * effect where those classes are recompiled.
     */
    public static final int STYLEABLE_02_INDEX_0 = 0;
    public static final int STYLEABLE_02_INDEX_1 = 1;
    public static final int STYLEABLE_02_INDEX_2 = 2;
    public static final int STYLEABLE_02_INDEX_3 = 3;
    public static final int STYLEABLE_02_INDEX_7 = 7;
    public static final int STYLEABLE_02_INDEX_9 = 9;
    public static final int STYLEABLE_02_INDEX_10 = 10;
    /**
     * Position 12 holds 2130968941, which is also the single element of STYLEABLE_24.
     */
    public static final int STYLEABLE_02_INDEX_12 = 12;
    /**
     * Position 13 holds 2130969048. The same value sits at position 3 of STYLEABLE_06, so with
     * that array STYLEABLE_06_INDEX_3 must be used, not this constant.
     */
    public static final int STYLEABLE_02_INDEX_13 = 13;
    public static final int STYLEABLE_02_INDEX_14 = 14;
    public static final int STYLEABLE_02_INDEX_15 = 15;
    public static final int STYLEABLE_02_INDEX_17 = 17;
    public static final int STYLEABLE_02_INDEX_20 = 20;
    public static final int STYLEABLE_02_INDEX_22 = 22;
    public static final int STYLEABLE_02_INDEX_25 = 25;
    public static final int STYLEABLE_02_INDEX_26 = 26;
    public static final int STYLEABLE_02_INDEX_27 = 27;
    public static final int STYLEABLE_02_INDEX_28 = 28;

    /**
     * One-element array whose only valid position is 0; reading any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_03 = {16842931};
    public static final int STYLEABLE_03_INDEX_0 = 0;

    /**
     * A single value at position 0. The same value, 16843071, reappears at position 11 of
     * STYLEABLE_42 and position 3 of STYLEABLE_52.
     */
    public static final int[] STYLEABLE_04 = {16843071};
    public static final int STYLEABLE_04_INDEX_0 = 0;

    /**
     * Empty array: its length is 0, it has no valid position, and no index constant goes with it.
     * Reading any element throws ArrayIndexOutOfBoundsException, and a loop over it runs zero
     * times.
     */
    public static final int[] STYLEABLE_05 = {};

    /**
     * Six values, five of which also appear in STYLEABLE_02 at larger positions because that list
     * holds more values below them. For example, 2130969683 is at position 5 here but at 28 there.
     */
    public static final int[] STYLEABLE_06 = {2130968641, 2130968650, 2130968785, 2130969048, 2130969536,
            2130969683};
    /**
     * Position 1 (2130968650) has no constant, so the numbering jumps from 0 to 2 and then runs to
     * the last position, 5.
     */
    public static final int STYLEABLE_06_INDEX_0 = 0;
    public static final int STYLEABLE_06_INDEX_2 = 2;
    public static final int STYLEABLE_06_INDEX_3 = 3;
    public static final int STYLEABLE_06_INDEX_4 = 4;
    public static final int STYLEABLE_06_INDEX_5 = 5;

    /**
     * Two values at positions 0 and 1, with no index constants declared.
     */
    public static final int[] STYLEABLE_07 = {2130968963, 2130969092};

    /**
     * Ten values at positions 0 to 9. Every position except 3 and 7 has a constant, so
     * STYLEABLE_08_INDEX_9 picks the last value, 2130969488.
     */
    public static final int[] STYLEABLE_08 = {16842994, 2130968706, 2130968707, 2130969065, 2130969219,
            2130969220, 2130969342, 2130969409, 2130969486, 2130969488};
    public static final int STYLEABLE_08_INDEX_0 = 0;
    public static final int STYLEABLE_08_INDEX_1 = 1;
    public static final int STYLEABLE_08_INDEX_2 = 2;
    public static final int STYLEABLE_08_INDEX_4 = 4;
    public static final int STYLEABLE_08_INDEX_5 = 5;
    public static final int STYLEABLE_08_INDEX_6 = 6;
    public static final int STYLEABLE_08_INDEX_8 = 8;
    public static final int STYLEABLE_08_INDEX_9 = 9;

    /**
     * Holds the same six values in the same order as STYLEABLE_47, yet the two are separate array
     * objects. final fixes only the field's reference, so writing to an element of one changes
     * what every reader of that field sees and leaves the other unchanged.
     */
    public static final int[] STYLEABLE_09 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * 16843161 is at position 1 here but at position 0 in STYLEABLE_11 and STYLEABLE_48.
     */
    public static final int[] STYLEABLE_10 = {16842960, 16843161};

    public static final int[] STYLEABLE_11 = {16843161, 16843849, 16843850, 16843851};

    /**
     * Empty like STYLEABLE_05, but a distinct zero-length array object.
     */
    public static final int[] STYLEABLE_12 = {};

    /**
     * Four values, with a constant for each position from 0 to 3.
     */
    public static final int[] STYLEABLE_13 = {16843033, 2130969507, 2130969668, 2130969669};
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_13_INDEX_3 = 3;

    /**
     * Thirteen values at positions 0 to 12, with no index constants declared.
     */
    public static final int[] STYLEABLE_14 = {16843074, 16843075, 16843852, 16843889, 16843890, 2130969457,
            2130969466, 2130969467, 2130969468, 2130969664, 2130969665, 2130969666, 2130969718};

    /**
     * Seven values at positions 0 to 6, each with a constant. 16842804 at position 0 also opens
     * STYLEABLE_16.
     */
    public static final int[] STYLEABLE_15 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public static final int STYLEABLE_15_INDEX_0 = 0;
    public static final int STYLEABLE_15_INDEX_1 = 1;
    public static final int STYLEABLE_15_INDEX_2 = 2;
    public static final int STYLEABLE_15_INDEX_3 = 3;
    public static final int STYLEABLE_15_INDEX_4 = 4;
    public static final int STYLEABLE_15_INDEX_5 = 5;
    public static final int STYLEABLE_15_INDEX_6 = 6;

    /**
     * Twenty-two values at positions 0 to 21. 2130969027, 2130969036, 2130969581 and 2130969636
     * sit here at positions 16, 17, 20 and 21, and at positions 12 to 15 of STYLEABLE_50.
     */
    public static final int[] STYLEABLE_16 = {16842804, 2130968635, 2130968636, 2130968637, 2130968638,
            2130968639, 2130968922, 2130968923, 2130968924, 2130968925, 2130968927, 2130968928, 2130968929,
            2130968930, 2130968945, 2130968996, 2130969027, 2130969036, 2130969134, 2130969211, 2130969581,
            2130969636};
    /**
     * Position 0 has no constant even though the array starts there. The constants run from 1 to
     * 15 and then 18 and 19, leaving 16, 17, 20 and 21 unnamed.
     */
    public static final int STYLEABLE_16_INDEX_1 = 1;
    public static final int STYLEABLE_16_INDEX_2 = 2;
    public static final int STYLEABLE_16_INDEX_3 = 3;
    public static final int STYLEABLE_16_INDEX_4 = 4;
    public static final int STYLEABLE_16_INDEX_5 = 5;
    public static final int STYLEABLE_16_INDEX_6 = 6;
    public static final int STYLEABLE_16_INDEX_7 = 7;
    public static final int STYLEABLE_16_INDEX_8 = 8;
    public static final int STYLEABLE_16_INDEX_9 = 9;
    public static final int STYLEABLE_16_INDEX_10 = 10;
    public static final int STYLEABLE_16_INDEX_11 = 11;
    public static final int STYLEABLE_16_INDEX_12 = 12;
    public static final int STYLEABLE_16_INDEX_13 = 13;
    public static final int STYLEABLE_16_INDEX_14 = 14;
    public static final int STYLEABLE_16_INDEX_15 = 15;
    public static final int STYLEABLE_16_INDEX_18 = 18;
    public static final int STYLEABLE_16_INDEX_19 = 19;

    /**
     * 154 values at positions 0 to 153, in ascending order. The constants reach the last position,
     * so inserting or removing any value changes which values they select. Today position 143
     * holds 2130969724 and position 153 holds the last value, 2130969747.
     */
    public static final int[] STYLEABLE_17 = {16842803, 16842839, 16842852, 16842853, 16842871, 16842872,
            16842873, 16842874, 16842926, 16843279, 16843399, 16843400, 16843401, 2130968578, 2130968579,
            2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587,
            2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596,
            2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604,
            2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968615,
            2130968616, 2130968617, 2130968618, 2130968619, 2130968634, 2130968679, 2130968697, 2130968698,
            2130968699, 2130968700, 2130968701, 2130968702, 2130968704, 2130968708, 2130968709, 2130968735,
            2130968744, 2130968798, 2130968799, 2130968800, 2130968802, 2130968803, 2130968804, 2130968805,
            2130968822, 2130968824, 2130968834, 2130968862, 2130968904, 2130968905, 2130968906, 2130968910,
            2130968915, 2130968934, 2130968935, 2130968938, 2130968939, 2130968940, 2130969061, 2130969078,
            2130969079, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969221, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969371,
            2130969372, 2130969373, 2130969395, 2130969397, 2130969404, 2130969407, 2130969408, 2130969410,
            2130969417, 2130969419, 2130969420, 2130969421, 2130969436, 2130969444, 2130969445, 2130969446,
            2130969447, 2130969448, 2130969449, 2130969450, 2130969454, 2130969460, 2130969498, 2130969500,
            2130969543, 2130969547, 2130969604, 2130969606, 2130969607, 2130969608, 2130969610, 2130969611,
            2130969612, 2130969613, 2130969624, 2130969625, 2130969685, 2130969686, 2130969688, 2130969689,
            2130969724, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744,
            2130969745, 2130969746, 2130969747};
    /**
     * Position 1 is 16842839 and position 8 is 16842926. Position 16 is 2130968581, and position
     * 26 is 2130968592, because 2130968591 does not appear in this list.
     */
    public static final int STYLEABLE_17_INDEX_1 = 1;
    public static final int STYLEABLE_17_INDEX_8 = 8;
    public static final int STYLEABLE_17_INDEX_16 = 16;
    public static final int STYLEABLE_17_INDEX_26 = 26;
    /**
     * Position 86 holds 2130969078 and position 102 holds 2130969371.
     */
    public static final int STYLEABLE_17_INDEX_86 = 86;
    public static final int STYLEABLE_17_INDEX_102 = 102;
    /**
     * The constants from 143 to 153 cover the final eleven positions without a gap.
     */
    public static final int STYLEABLE_17_INDEX_143 = 143;
    public static final int STYLEABLE_17_INDEX_144 = 144;
    public static final int STYLEABLE_17_INDEX_145 = 145;
    public static final int STYLEABLE_17_INDEX_146 = 146;
    public static final int STYLEABLE_17_INDEX_147 = 147;
    public static final int STYLEABLE_17_INDEX_148 = 148;
    public static final int STYLEABLE_17_INDEX_149 = 149;
    public static final int STYLEABLE_17_INDEX_150 = 150;
    public static final int STYLEABLE_17_INDEX_151 = 151;
    public static final int STYLEABLE_17_INDEX_152 = 152;
    public static final int STYLEABLE_17_INDEX_153 = 153;

    /**
     * A single value at position 0, named by the constant below.
     */
    public static final int[] STYLEABLE_18 = {2130968620};
    public static final int STYLEABLE_18_INDEX_0 = 0;

    /**
     * Two values at positions 0 and 1, with no constants declared.
     */
    public static final int[] STYLEABLE_19 = {2130969416, 2130969478};

    /**
     * Eight values, with each position from 0 to 7 named by a constant.
     */
    public static final int[] STYLEABLE_20 = {16843014, 16843016, 16843943, 16843944, 2130968731, 2130968732,
            2130968733, 2130968734};
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_20_INDEX_2 = 2;
    public static final int STYLEABLE_20_INDEX_3 = 3;
    public static final int STYLEABLE_20_INDEX_4 = 4;
    public static final int STYLEABLE_20_INDEX_5 = 5;
    public static final int STYLEABLE_20_INDEX_6 = 6;
    public static final int STYLEABLE_20_INDEX_7 = 7;

    /**
     * Five values at positions 0 to 4, with no constants declared.
     */
    public static final int[] STYLEABLE_21 = {16843173, 16843551, 16844359, 2130968621, 2130969130};

    /**
     * Four values, with each position from 0 to 3 named below.
     */
    public static final int[] STYLEABLE_22 = {16843015, 2130968703, 2130968710, 2130968711};
    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_22_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_3 = 3;

    /**
     * Eight values at positions 0 to 7, with no constants declared.
     */
    public static final int[] STYLEABLE_23 = {2130968630, 2130968631, 2130968660, 2130968797, 2130968926,
            2130969041, 2130969497, 2130969648};

    /**
     * A single value, 2130968941, which STYLEABLE_02 holds at position 12.
     */
    public static final int[] STYLEABLE_24 = {2130968941};

    public static final int[] STYLEABLE_25 = {2130969028, 2130969029, 2130969030, 2130969031, 2130969032,
            2130969033, 2130969034};

    public static final int[] STYLEABLE_26 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969026,
            2130969035, 2130969036, 2130969037, 2130969715};

    /**
     * STYLEABLE_27 and STYLEABLE_28 differ only by 16842960. Dropping that middle value moves
     * 16842961 from position 2 here to position 1 there, the same shift any removal causes in an
     * indexed array.
     */
    public static final int[] STYLEABLE_27 = {16842755, 16842960, 16842961};

    public static final int[] STYLEABLE_28 = {16842755, 16842961};

    public static final int[] STYLEABLE_29 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] STYLEABLE_30 = {16843173, 16844052};

    public static final int[] STYLEABLE_31 = {16842927, 16843028, 16843029, 16843030, 16843031, 16843032};

    public static final int[] STYLEABLE_32 = {2130969086};

    /**
     * Nine values at positions 0 to 8, each with a constant.
     */
    public static final int[] STYLEABLE_33 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968908,
            2130968913, 2130969298, 2130969482};
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_7 = 7;
    public static final int STYLEABLE_33_INDEX_8 = 8;

    public static final int[] STYLEABLE_34 = {16842931, 16842996, 16842997, 16843137};

    /**
     * Two values at positions 0 and 1, both named.
     */
    public static final int[] STYLEABLE_35 = {16843436, 16843437};
    public static final int STYLEABLE_35_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_1 = 1;

    public static final int[] STYLEABLE_36 = {16842930, 16843049, 16843050, 16843310, 16843311, 16843458,
            16843459};

    /**
     * Six values at positions 0 to 5, all named. 16842960 sits at position 1 here but at position
     * 2 in STYLEABLE_38.
     */
    public static final int[] STYLEABLE_37 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int STYLEABLE_37_INDEX_0 = 0;
    public static final int STYLEABLE_37_INDEX_1 = 1;
    public static final int STYLEABLE_37_INDEX_2 = 2;
    public static final int STYLEABLE_37_INDEX_3 = 3;
    public static final int STYLEABLE_37_INDEX_4 = 4;
    public static final int STYLEABLE_37_INDEX_5 = 5;

    /**
     * Twenty-three values whose constants run without gaps from 0 to 22. Adding a value before the
     * end means renumbering every constant after the insertion point.
     */
    public static final int[] STYLEABLE_38 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968612,
            2130968614, 2130968622, 2130968846, 2130969073, 2130969074, 2130969353, 2130969480, 2130969691};
    public static final int STYLEABLE_38_INDEX_0 = 0;
    public static final int STYLEABLE_38_INDEX_1 = 1;
    public static final int STYLEABLE_38_INDEX_2 = 2;
    public static final int STYLEABLE_38_INDEX_3 = 3;
    public static final int STYLEABLE_38_INDEX_4 = 4;
    public static final int STYLEABLE_38_INDEX_5 = 5;
    public static final int STYLEABLE_38_INDEX_6 = 6;
    public static final int STYLEABLE_38_INDEX_7 = 7;
    public static final int STYLEABLE_38_INDEX_8 = 8;
    public static final int STYLEABLE_38_INDEX_9 = 9;
    public static final int STYLEABLE_38_INDEX_10 = 10;
    public static final int STYLEABLE_38_INDEX_11 = 11;
    public static final int STYLEABLE_38_INDEX_12 = 12;
    public static final int STYLEABLE_38_INDEX_13 = 13;
    public static final int STYLEABLE_38_INDEX_14 = 14;
    public static final int STYLEABLE_38_INDEX_15 = 15;
    public static final int STYLEABLE_38_INDEX_16 = 16;
    public static final int STYLEABLE_38_INDEX_17 = 17;
    public static final int STYLEABLE_38_INDEX_18 = 18;
    public static final int STYLEABLE_38_INDEX_19 = 19;
    public static final int STYLEABLE_38_INDEX_20 = 20;
    public static final int STYLEABLE_38_INDEX_21 = 21;
    public static final int STYLEABLE_38_INDEX_22 = 22;

    /**
     * Nine values, of which only positions 1, 5, 7 and 8 have constants. Position 1 is 16843052, 5
     * is 16843056, 7 is 2130969402, and 8 is the last value, 2130969526.
     */
    public static final int[] STYLEABLE_39 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969402, 2130969526};
    public static final int STYLEABLE_39_INDEX_1 = 1;
    public static final int STYLEABLE_39_INDEX_5 = 5;
    public static final int STYLEABLE_39_INDEX_7 = 7;
    public static final int STYLEABLE_39_INDEX_8 = 8;

    /**
     * Five values; every position except 1 (16843465) has a constant.
     */
    public static final int[] STYLEABLE_40 = {16843126, 16843465, 2130969361, 2130969392, 2130969393};
    public static final int STYLEABLE_40_INDEX_0 = 0;
    public static final int STYLEABLE_40_INDEX_2 = 2;
    public static final int STYLEABLE_40_INDEX_3 = 3;
    public static final int STYLEABLE_40_INDEX_4 = 4;

    public static final int[] STYLEABLE_41 = {2130969515};

    /**
     * Twenty-eight values at positions 0 to 27; the constants skip 14, 24 and 25. Position 11
     * holds 16843071, which STYLEABLE_04 holds at 0 and STYLEABLE_52 at 3.
     */
    public static final int[] STYLEABLE_42 = {16843039, 16843040, 16843062, 16843063, 16843064, 16843065,
            16843066, 16843067, 16843068, 16843069, 16843070, 16843071, 16843072, 16843073, 16843546, 16843726,
            16843875, 16843876, 16843877, 16843878, 16843879, 16843880, 16843881, 16843882, 16843883, 16843884,
            16844089, 2130969719};
    public static final int STYLEABLE_42_INDEX_0 = 0;
    public static final int STYLEABLE_42_INDEX_1 = 1;
    public static final int STYLEABLE_42_INDEX_2 = 2;
    public static final int STYLEABLE_42_INDEX_3 = 3;
    public static final int STYLEABLE_42_INDEX_4 = 4;
    public static final int STYLEABLE_42_INDEX_5 = 5;
    public static final int STYLEABLE_42_INDEX_6 = 6;
    public static final int STYLEABLE_42_INDEX_7 = 7;
    public static final int STYLEABLE_42_INDEX_8 = 8;
    public static final int STYLEABLE_42_INDEX_9 = 9;
    public static final int STYLEABLE_42_INDEX_10 = 10;
    public static final int STYLEABLE_42_INDEX_11 = 11;
    public static final int STYLEABLE_42_INDEX_12 = 12;
    public static final int STYLEABLE_42_INDEX_13 = 13;
    public static final int STYLEABLE_42_INDEX_15 = 15;
    public static final int STYLEABLE_42_INDEX_16 = 16;
    public static final int STYLEABLE_42_INDEX_17 = 17;
    public static final int STYLEABLE_42_INDEX_18 = 18;
    public static final int STYLEABLE_42_INDEX_19 = 19;
    public static final int STYLEABLE_42_INDEX_20 = 20;
    public static final int STYLEABLE_42_INDEX_21 = 21;
    public static final int STYLEABLE_42_INDEX_22 = 22;
    public static final int STYLEABLE_42_INDEX_23 = 23;
    public static final int STYLEABLE_42_INDEX_26 = 26;
    public static final int STYLEABLE_42_INDEX_27 = 27;

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_43 = {2130969363, 2130969369};
    public static final int STYLEABLE_43_INDEX_0 = 0;
    public static final int STYLEABLE_43_INDEX_1 = 1;

    /**
     * Seventeen values at positions 0 to 16, each named by a constant.
     */
    public static final int[] STYLEABLE_44 = {16842970, 16843039, 16843296, 16843364, 2130968778, 2130968837,
            2130968899, 2130969043, 2130969075, 2130969135, 2130969414, 2130969415, 2130969442, 2130969443,
            2130969531, 2130969540, 2130969730};
    public static final int STYLEABLE_44_INDEX_0 = 0;
    public static final int STYLEABLE_44_INDEX_1 = 1;
    public static final int STYLEABLE_44_INDEX_2 = 2;
    public static final int STYLEABLE_44_INDEX_3 = 3;
    public static final int STYLEABLE_44_INDEX_4 = 4;
    public static final int STYLEABLE_44_INDEX_5 = 5;
    public static final int STYLEABLE_44_INDEX_6 = 6;
    public static final int STYLEABLE_44_INDEX_7 = 7;
    public static final int STYLEABLE_44_INDEX_8 = 8;
    public static final int STYLEABLE_44_INDEX_9 = 9;
    public static final int STYLEABLE_44_INDEX_10 = 10;
    public static final int STYLEABLE_44_INDEX_11 = 11;
    public static final int STYLEABLE_44_INDEX_12 = 12;
    public static final int STYLEABLE_44_INDEX_13 = 13;
    public static final int STYLEABLE_44_INDEX_14 = 14;
    public static final int STYLEABLE_44_INDEX_15 = 15;
    public static final int STYLEABLE_44_INDEX_16 = 16;

    /**
     * Four values at positions 0 to 3, with no constants declared.
     */
    public static final int[] STYLEABLE_45 = {2130969458, 2130969459, 2130969461, 2130969462};

    /**
     * Six values with constants for positions 0, 2, 3 and 4, leaving 1 (16843126) and 5
     * (2130969499) unnamed. 16843126 also heads STYLEABLE_40 at position 0.
     */
    public static final int[] STYLEABLE_46 = {16842930, 16843126, 16843131, 16843362, 2130969396, 2130969499};
    public static final int STYLEABLE_46_INDEX_0 = 0;
    public static final int STYLEABLE_46_INDEX_2 = 2;
    public static final int STYLEABLE_46_INDEX_3 = 3;
    public static final int STYLEABLE_46_INDEX_4 = 4;

    /**
     * Same contents and order as STYLEABLE_09, stored as its own array.
     */
    public static final int[] STYLEABLE_47 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * A single value, 16843161, at position 0, with no constant declared.
     */
    public static final int[] STYLEABLE_48 = {16843161};

    /**
     * Fifteen values at positions 0 to 14; only position 6 (2130969545) lacks a constant.
     */
    public static final int[] STYLEABLE_49 = {16843044, 16843045, 16843074, 2130969485, 2130969501, 2130969544,
            2130969545, 2130969546, 2130969548, 2130969658, 2130969659, 2130969660, 2130969696, 2130969704,
            2130969705};
    public static final int STYLEABLE_49_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_2 = 2;
    public static final int STYLEABLE_49_INDEX_3 = 3;
    public static final int STYLEABLE_49_INDEX_4 = 4;
    public static final int STYLEABLE_49_INDEX_5 = 5;
    public static final int STYLEABLE_49_INDEX_7 = 7;
    public static final int STYLEABLE_49_INDEX_8 = 8;
    public static final int STYLEABLE_49_INDEX_9 = 9;
    public static final int STYLEABLE_49_INDEX_10 = 10;
    public static final int STYLEABLE_49_INDEX_11 = 11;
    public static final int STYLEABLE_49_INDEX_12 = 12;
    public static final int STYLEABLE_49_INDEX_13 = 13;
    public static final int STYLEABLE_49_INDEX_14 = 14;

    /**
     * Sixteen values with constants for positions 0 to 3 and 10 to 15, skipping 4 to 9. Position
     * 12 holds 2130969027, which is at position 16 in STYLEABLE_16.
     */
    public static final int[] STYLEABLE_50 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969027, 2130969036, 2130969581,
            2130969636};
    public static final int STYLEABLE_50_INDEX_0 = 0;
    public static final int STYLEABLE_50_INDEX_1 = 1;
    public static final int STYLEABLE_50_INDEX_2 = 2;
    public static final int STYLEABLE_50_INDEX_3 = 3;
    public static final int STYLEABLE_50_INDEX_10 = 10;
    public static final int STYLEABLE_50_INDEX_11 = 11;
    public static final int STYLEABLE_50_INDEX_12 = 12;
    public static final int STYLEABLE_50_INDEX_13 = 13;
    public static final int STYLEABLE_50_INDEX_14 = 14;
    public static final int STYLEABLE_50_INDEX_15 = 15;

    /**
     * Thirty-two values at positions 0 to 31; only position 28 (2130969679) lacks a constant.
     */
    public static final int[] STYLEABLE_51 = {16842927, 16843072, 2130968641, 2130968705, 2130968786,
            2130968787, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130969231,
            2130969232, 2130969291, 2130969299, 2130969343, 2130969344, 2130969396, 2130969532, 2130969534,
            2130969535, 2130969670, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679,
            2130969681, 2130969682, 2130969691};
    public static final int STYLEABLE_51_INDEX_0 = 0;
    public static final int STYLEABLE_51_INDEX_1 = 1;
    public static final int STYLEABLE_51_INDEX_2 = 2;
    public static final int STYLEABLE_51_INDEX_3 = 3;
    public static final int STYLEABLE_51_INDEX_4 = 4;
    public static final int STYLEABLE_51_INDEX_5 = 5;
    public static final int STYLEABLE_51_INDEX_6 = 6;
    public static final int STYLEABLE_51_INDEX_7 = 7;
    public static final int STYLEABLE_51_INDEX_8 = 8;
    public static final int STYLEABLE_51_INDEX_9 = 9;
    public static final int STYLEABLE_51_INDEX_10 = 10;
    public static final int STYLEABLE_51_INDEX_11 = 11;
    public static final int STYLEABLE_51_INDEX_12 = 12;
    public static final int STYLEABLE_51_INDEX_13 = 13;
    public static final int STYLEABLE_51_INDEX_14 = 14;
    public static final int STYLEABLE_51_INDEX_15 = 15;
    public static final int STYLEABLE_51_INDEX_16 = 16;
    public static final int STYLEABLE_51_INDEX_17 = 17;
    public static final int STYLEABLE_51_INDEX_18 = 18;
    public static final int STYLEABLE_51_INDEX_19 = 19;
    public static final int STYLEABLE_51_INDEX_20 = 20;
    public static final int STYLEABLE_51_INDEX_21 = 21;
    public static final int STYLEABLE_51_INDEX_22 = 22;
    public static final int STYLEABLE_51_INDEX_23 = 23;
    public static final int STYLEABLE_51_INDEX_24 = 24;
    public static final int STYLEABLE_51_INDEX_25 = 25;
    public static final int STYLEABLE_51_INDEX_26 = 26;
    public static final int STYLEABLE_51_INDEX_27 = 27;
    public static final int STYLEABLE_51_INDEX_29 = 29;
    public static final int STYLEABLE_51_INDEX_30 = 30;
    public static final int STYLEABLE_51_INDEX_31 = 31;

    /**
     * Nine values with constants for positions 0, 3, 4, 6, 7 and 8. Position 3 is 16843071 and
     * position 6 is 2130969365.
     */
    public static final int[] STYLEABLE_52 = {16842752, 16842964, 16842970, 16843071, 16843072, 16843379,
            2130969365, 2130969368, 2130969646};
    public static final int STYLEABLE_52_INDEX_0 = 0;
    public static final int STYLEABLE_52_INDEX_3 = 3;
    public static final int STYLEABLE_52_INDEX_4 = 4;
    public static final int STYLEABLE_52_INDEX_6 = 6;
    public static final int STYLEABLE_52_INDEX_7 = 7;
    public static final int STYLEABLE_52_INDEX_8 = 8;

    /**
     * Three values, each named. 16842964 at position 0 here is at position 1 in STYLEABLE_52.
     */
    public static final int[] STYLEABLE_53 = {16842964, 2130968652, 2130968653};
    public static final int STYLEABLE_53_INDEX_0 = 0;
    public static final int STYLEABLE_53_INDEX_1 = 1;
    public static final int STYLEABLE_53_INDEX_2 = 2;

    /**
     * Three values, each named. 16842960 at position 0 here is at position 1 in STYLEABLE_37.
     */
    public static final int[] STYLEABLE_54 = {16842960, 16842994, 16842995};
    public static final int STYLEABLE_54_INDEX_0 = 0;
    public static final int STYLEABLE_54_INDEX_1 = 1;
    public static final int STYLEABLE_54_INDEX_2 = 2;
}
