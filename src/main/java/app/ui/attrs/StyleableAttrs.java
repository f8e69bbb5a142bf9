/*
 * Holds forty constant int tables and nothing else: no methods, no instance state, and no code
 * here reads or changes them. Every array lists its values in ascending order with no repeats, and
 * many values recur across arrays, so each table is an independent list rather than a slice of a
 * shared one. A value's position in its array is its index. Inserting, removing or reordering an
 * entry shifts the index of every entry after it.
 */
package app.ui.attrs;

/**
 * The final class has no declared constructor, so Java supplies a public no-argument one. The
 * arrays are static and need no instance.
 */
public final class StyleableAttrs {
    /**
     * Nine entries. Indexes run 0 to 8, so 2130969756 is at index 8. 2130969044, at index 3, also
     * appears in ATTRS_TWELFTH, ATTRS_SEVENTEENTH, ATTRS_TWENTY_EIGHTH and ATTRS_THIRTY_FOURTH,
     * where it sits at a different index in each.
     */
    public static final int[] ATTRS_FIRST =
            {16842964,
                    16843919,
                    16844096,
                    2130969044,
                    2130969083,
                    2130969352,
                    2130969353,
                    2130969354,
                    2130969756};

    /**
     * Three consecutive values, 2130969348 to 2130969350, at indexes 0 to 2.
     */
    public static final int[] ATTRS_SECOND =
            {2130969348,
                    2130969349,
                    2130969350};

    /**
     * Twenty-two entries, mostly in runs of consecutive values: 2130968680 to 2130968684 and
     * 2130968686 to 2130968694. 2130968685 is skipped, so 2130968686 is at index 6, not 7.
     */
    public static final int[] ATTRS_THIRD =
            {2130968670,
                    2130968680,
                    2130968681,
                    2130968682,
                    2130968683,
                    2130968684,
                    2130968686,
                    2130968687,
                    2130968688,
                    2130968689,
                    2130968690,
                    2130968691,
                    2130968692,
                    2130968693,
                    2130968694,
                    2130969200,
                    2130969201,
                    2130969432,
                    2130969517,
                    2130969519,
                    2130969972,
                    2130969973};

    /**
     * Twenty-four entries. The first five also open ATTRS_THIRTY_THIRD in the same order, at the
     * same indexes 0 to 4. The run 2130968701 to 2130968710 skips 2130968706, the sole entry of
     * ATTRS_THIRTY_FIRST.
     */
    public static final int[] ATTRS_FOURTH =
            {16843039,
                    16843040,
                    16843840,
                    2130968678,
                    2130968701,
                    2130968702,
                    2130968703,
                    2130968704,
                    2130968705,
                    2130968707,
                    2130968708,
                    2130968709,
                    2130968710,
                    2130969174,
                    2130969381,
                    2130969382,
                    2130969383,
                    2130969533,
                    2130969535,
                    2130969536,
                    2130969539,
                    2130969666,
                    2130969674,
                    2130969679};

    /**
     * Thirteen entries. Two start values are followed by two runs of near-consecutive values,
     * 2130968751 to 2130968757 and 2130968925 to 2130968931, each with gaps.
     */
    public static final int[] ATTRS_FIFTH =
            {16843071,
                    16843072,
                    2130968751,
                    2130968752,
                    2130968753,
                    2130968755,
                    2130968756,
                    2130968757,
                    2130968925,
                    2130968926,
                    2130968928,
                    2130968929,
                    2130968931};

    /**
     * Forty-two entries, the second largest table. Its first value, 16842804, also opens
     * ATTRS_TWENTY_SIXTH and ATTRS_FORTIETH. 2130968778 and 2130968783 reappear in
     * ATTRS_TWENTY_FIRST, at indexes 2 and 6 there.
     */
    public static final int[] ATTRS_SIXTH =
            {16842804,
                    16842901,
                    16842904,
                    16842923,
                    16843039,
                    16843087,
                    16843237,
                    2130968778,
                    2130968779,
                    2130968783,
                    2130968784,
                    2130968787,
                    2130968788,
                    2130968789,
                    2130968791,
                    2130968792,
                    2130968793,
                    2130968794,
                    2130968795,
                    2130968796,
                    2130968797,
                    2130968802,
                    2130968803,
                    2130968804,
                    2130968806,
                    2130968826,
                    2130968827,
                    2130968828,
                    2130968829,
                    2130968830,
                    2130968831,
                    2130968832,
                    2130969062,
                    2130969189,
                    2130969204,
                    2130969209,
                    2130969636,
                    2130969666,
                    2130969674,
                    2130969684,
                    2130969866,
                    2130969881};

    /**
     * Two entries, 2130968822 at index 0 and 2130968825 at index 1. Neither appears in
     * ATTRS_SIXTH, whose run begins at 2130968826.
     */
    public static final int[] ATTRS_SEVENTH =
            {2130968822,
                    2130968825};

    /**
     * Three entries. 2130969412, at index 1, is also the only entry of ATTRS_TWENTY_NINTH.
     */
    public static final int[] ATTRS_EIGHTH =
            {2130968823,
                    2130969412,
                    2130969664};

    /**
     * Twenty-four entries, with a run of eight consecutive values, 2130969085 to 2130969092, at
     * indexes 4 to 11.
     */
    public static final int[] ATTRS_NINTH =
            {2130968838,
                    2130968839,
                    2130968840,
                    2130968932,
                    2130969085,
                    2130969086,
                    2130969087,
                    2130969088,
                    2130969089,
                    2130969090,
                    2130969091,
                    2130969092,
                    2130969100,
                    2130969166,
                    2130969436,
                    2130969644,
                    2130969646,
                    2130969757,
                    2130969912,
                    2130969914,
                    2130969915,
                    2130969922,
                    2130969925,
                    2130969928};

    /**
     * Two consecutive values at indexes 0 and 1.
     */
    public static final int[] ATTRS_TENTH =
            {2130969286,
                    2130969287};

    /**
     * Two consecutive values. Index 0 holds 2130968699, which is also the only entry of
     * ATTRS_THIRTEENTH.
     */
    public static final int[] ATTRS_ELEVENTH =
            {2130968699,
                    2130968700};

    /**
     * Seventeen entries. It opens with 16842766, as ATTRS_EIGHTEENTH and ATTRS_THIRTY_NINTH do,
     * and shares 2130968678 and 2130968679 with ATTRS_SEVENTEENTH and ATTRS_THIRTY_FOURTH.
     */
    public static final int[] ATTRS_TWELFTH =
            {16842766,
                    2130968678,
                    2130968679,
                    2130968714,
                    2130969044,
                    2130969062,
                    2130969108,
                    2130969109,
                    2130969189,
                    2130969202,
                    2130969435,
                    2130969609,
                    2130969636,
                    2130969666,
                    2130969674,
                    2130969684,
                    2130969967};

    /**
     * A one-element table, so its only valid index is 0. It repeats the first entry of
     * ATTRS_ELEVENTH.
     */
    public static final int[] ATTRS_THIRTEENTH =
            {2130968699};

    /**
     * Three entries, indexes 0 to 2.
     */
    public static final int[] ATTRS_FOURTEENTH =
            {16843017,
                    16843264,
                    2130969168};

    /**
     * Four consecutive values, 2130968671 to 2130968674, at indexes 0 to 3.
     */
    public static final int[] ATTRS_FIFTEENTH =
            {2130968671,
                    2130968672,
                    2130968673,
                    2130968674};

    /**
     * Six entries. The last four are consecutive, 2130969692 to 2130969695, at indexes 2 to 5.
     */
    public static final int[] ATTRS_SIXTEENTH =
            {16843296,
                    16843916,
                    2130969692,
                    2130969693,
                    2130969694,
                    2130969695};

    /**
     * Twenty-two entries. 16843191 to 16843194 sit at indexes 1 to 4 here but open ATTRS_TWENTIETH
     * at indexes 0 to 3, so the same value has a different index in each table.
     */
    public static final int[] ATTRS_SEVENTEENTH =
            {16842964,
                    16843191,
                    16843192,
                    16843193,
                    16843194,
                    16843237,
                    2130968678,
                    2130968679,
                    2130968942,
                    2130969044,
                    2130969203,
                    2130969205,
                    2130969206,
                    2130969207,
                    2130969210,
                    2130969211,
                    2130969636,
                    2130969666,
                    2130969674,
                    2130969758,
                    2130969759,
                    2130969927};

    /**
     * Four entries, beginning with the same 16842766 that starts ATTRS_TWELFTH and
     * ATTRS_THIRTY_NINTH.
     */
    public static final int[] ATTRS_EIGHTEENTH =
            {16842766,
                    2130968776,
                    2130969663,
                    2130969700};

    /**
     * Ten entries. It ends with the three largest values in the class, 2130970005 to 2130970007,
     * at indexes 7 to 9.
     */
    public static final int[] ATTRS_NINETEENTH =
            {16843277,
                    2130968970,
                    2130968971,
                    2130968972,
                    2130968973,
                    2130969515,
                    2130969620,
                    2130970005,
                    2130970006,
                    2130970007};

    /**
     * Ten entries. 2130969253, 2130969254 and 2130969266 also occur in ATTRS_TWENTY_EIGHTH, where
     * they sit at indexes 17, 18 and 25.
     */
    public static final int[] ATTRS_TWENTIETH =
            {16843191,
                    16843192,
                    16843193,
                    16843194,
                    2130969241,
                    2130969253,
                    2130969254,
                    2130969261,
                    2130969262,
                    2130969266};

    /**
     * Thirteen entries. It ends with 2130969758 and 2130969759, which also appear next to each
     * other in ATTRS_SEVENTEENTH.
     */
    public static final int[] ATTRS_TWENTY_FIRST =
            {16843237,
                    2130968754,
                    2130968778,
                    2130968780,
                    2130968781,
                    2130968782,
                    2130968783,
                    2130969636,
                    2130969666,
                    2130969674,
                    2130969749,
                    2130969758,
                    2130969759};

    /**
     * Eleven entries. Its 2130968749 and 2130969969 make up the whole of ATTRS_TWENTY_THIRD, and
     * 2130969969 alone forms ATTRS_THIRTY_FIFTH.
     */
    public static final int[] ATTRS_TWENTY_SECOND =
            {16843015,
                    2130968739,
                    2130968741,
                    2130968743,
                    2130968744,
                    2130968749,
                    2130968769,
                    2130968785,
                    2130969066,
                    2130969073,
                    2130969969};

    /**
     * Two entries, both also in ATTRS_TWENTY_SECOND, at indexes 5 and 10 there.
     */
    public static final int[] ATTRS_TWENTY_THIRD =
            {2130968749,
                    2130969969};

    /**
     * Two entries, 2130969666 and 2130969674. This pair recurs in nine other tables, always
     * adjacent and in this order.
     */
    public static final int[] ATTRS_TWENTY_FOURTH =
            {2130969666,
                    2130969674};

    /**
     * Three entries. It differs from ATTRS_TWENTY_SIXTH only at index 0, and indexes 1 and 2 hold
     * the same values in both.
     */
    public static final int[] ATTRS_TWENTY_FIFTH =
            {16843958,
                    16844159,
                    2130969356};

    /**
     * Three entries. It matches ATTRS_TWENTY_FIFTH except at index 0, which repeats the first
     * value of ATTRS_SIXTH.
     */
    public static final int[] ATTRS_TWENTY_SIXTH =
            {16842804,
                    16844159,
                    2130969356};

    /**
     * Five entries, indexes 0 to 4.
     */
    public static final int[] ATTRS_TWENTY_SEVENTH =
            {2130969377,
                    2130969379,
                    2130969508,
                    2130969767,
                    2130969913};

    /**
     * Thirty-five entries. Two runs of consecutive values: 2130969244 to 2130969247 at indexes 12
     * to 15, and 2130969252 to 2130969259 at indexes 16 to 23.
     */
    public static final int[] ATTRS_TWENTY_EIGHTH =
            {16842931,
                    16842964,
                    16842973,
                    16843039,
                    2130968717,
                    2130968999,
                    2130969000,
                    2130969033,
                    2130969044,
                    2130969182,
                    2130969240,
                    2130969242,
                    2130969244,
                    2130969245,
                    2130969246,
                    2130969247,
                    2130969252,
                    2130969253,
                    2130969254,
                    2130969255,
                    2130969256,
                    2130969257,
                    2130969258,
                    2130969259,
                    2130969263,
                    2130969266,
                    2130969267,
                    2130969441,
                    2130969666,
                    2130969674,
                    2130969761,
                    2130969762,
                    2130969763,
                    2130969764,
                    2130969936};

    /**
     * One entry, the same value held at index 1 of ATTRS_EIGHTH.
     */
    public static final int[] ATTRS_TWENTY_NINTH =
            {2130969412};

    /**
     * One entry; index 0 is the only valid index.
     */
    public static final int[] ATTRS_THIRTIETH =
            {2130969233};

    /**
     * One entry, the value missing from the run in ATTRS_FOURTH.
     */
    public static final int[] ATTRS_THIRTY_FIRST =
            {2130968706};

    /**
     * Ten entries from 2130968937 to 2130968947. 2130968942 is skipped, and it appears instead in
     * ATTRS_SEVENTEENTH.
     */
    public static final int[] ATTRS_THIRTY_SECOND =
            {2130968937,
                    2130968938,
                    2130968939,
                    2130968940,
                    2130968941,
                    2130968943,
                    2130968944,
                    2130968945,
                    2130968946,
                    2130968947};

    /**
     * Eight entries. The first five equal the first five of ATTRS_FOURTH, and the table ends with
     * the recurring 2130969666 and 2130969674 pair.
     */
    public static final int[] ATTRS_THIRTY_THIRD =
            {16843039,
                    16843040,
                    16843840,
                    2130968678,
                    2130968701,
                    2130968936,
                    2130969666,
                    2130969674};

    /**
     * Ten entries. It ends with the same recurring pair found in ATTRS_TWENTY_FOURTH.
     */
    public static final int[] ATTRS_THIRTY_FOURTH =
            {16843039,
                    2130968622,
                    2130968650,
                    2130968675,
                    2130968678,
                    2130968679,
                    2130969044,
                    2130969430,
                    2130969666,
                    2130969674};

    /**
     * One entry, also present in ATTRS_TWENTY_SECOND and ATTRS_TWENTY_THIRD.
     */
    public static final int[] ATTRS_THIRTY_FIFTH =
            {2130969969};

    /**
     * Twenty-seven entries, all from 2130969787 to 2130969815 except 2130969809 and 2130969812.
     * Past index 21 the indexes no longer follow the values: 2130969810 is at index 22.
     */
    public static final int[] ATTRS_THIRTY_SIXTH =
            {2130969787,
                    2130969788,
                    2130969789,
                    2130969790,
                    2130969791,
                    2130969792,
                    2130969793,
                    2130969794,
                    2130969795,
                    2130969796,
                    2130969797,
                    2130969798,
                    2130969799,
                    2130969800,
                    2130969801,
                    2130969802,
                    2130969803,
                    2130969804,
                    2130969805,
                    2130969806,
                    2130969807,
                    2130969808,
                    2130969810,
                    2130969811,
                    2130969813,
                    2130969814,
                    2130969815};

    /**
     * Sixteen entries. Its 16842901 and 16842904, at indexes 0 and 3, are also the second and
     * third entries of ATTRS_SIXTH.
     */
    public static final int[] ATTRS_THIRTY_SEVENTH =
            {16842901,
                    16842902,
                    16842903,
                    16842904,
                    16842906,
                    16842907,
                    16843105,
                    16843106,
                    16843107,
                    16843108,
                    16843692,
                    16844165,
                    2130969155,
                    2130969164,
                    2130969821,
                    2130969876};

    /**
     * One entry; index 0 is the only valid index.
     */
    public static final int[] ATTRS_THIRTY_EIGHTH =
            {2130969871};

    /**
     * The largest table, with seventy-two entries. Several runs of consecutive values, such as
     * 2130968722 to 2130968732 at indexes 7 to 17, mean that one insertion renumbers every later
     * entry.
     */
    public static final int[] ATTRS_THIRTY_NINTH =
            {16842766,
                    16842906,
                    16843039,
                    16843071,
                    16843088,
                    16843095,
                    16843098,
                    2130968722,
                    2130968723,
                    2130968724,
                    2130968725,
                    2130968726,
                    2130968727,
                    2130968728,
                    2130968729,
                    2130968730,
                    2130968731,
                    2130968732,
                    2130968948,
                    2130968949,
                    2130968950,
                    2130968951,
                    2130968952,
                    2130968953,
                    2130969052,
                    2130969053,
                    2130969054,
                    2130969055,
                    2130969056,
                    2130969057,
                    2130969058,
                    2130969059,
                    2130969067,
                    2130969068,
                    2130969069,
                    2130969070,
                    2130969071,
                    2130969072,
                    2130969074,
                    2130969075,
                    2130969084,
                    2130969184,
                    2130969185,
                    2130969186,
                    2130969187,
                    2130969193,
                    2130969195,
                    2130969196,
                    2130969197,
                    2130969543,
                    2130969544,
                    2130969545,
                    2130969546,
                    2130969547,
                    2130969558,
                    2130969559,
                    2130969560,
                    2130969605,
                    2130969606,
                    2130969607,
                    2130969666,
                    2130969674,
                    2130969739,
                    2130969740,
                    2130969741,
                    2130969742,
                    2130969743,
                    2130969744,
                    2130969745,
                    2130969771,
                    2130969772,
                    2130969773};

    /**
     * Three entries. The first repeats the opening value of ATTRS_SIXTH, followed by two
     * consecutive values.
     */
    public static final int[] ATTRS_FORTIETH =
            {16842804,
                    2130969060,
                    2130969061};

}
