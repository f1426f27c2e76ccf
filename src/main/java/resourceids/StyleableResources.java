/*
 * Holds forty-four int arrays of fixed numbers, twenty-seven of them followed by int constants
 * that name positions in that array; the arrays are built once, when the class initializes. A
 * constant's value is the number at the end of its name, and it means something only for the array
 * named at its start, since the same number often sits at different places in different arrays.
 * Within every array the numbers strictly rise. The int constants are compile-time constants, so
 * classes that use them copy the values in and must be recompiled if one changes.
 */
package resourceids;

// Attribute arrays, each followed by the indices into it.
public abstract class StyleableResources {

    /**
     * Twenty-nine entries at positions 0 to 28. For example, attrsArray1[attrsArray1Index7] reads
     * 2130968777 and attrsArray1[attrsArray1Index28] reads 2130969330, the last entry.
     */
    public static final int[] attrsArray1 = new int[]{2130968632, 2130968639, 2130968640, 2130968773, 2130968774,
            2130968775, 2130968776, 2130968777, 2130968778, 2130968808, 2130968819, 2130968820, 2130968839,
            2130968905, 2130968911, 2130968917, 2130968918, 2130968921, 2130968931, 2130968944, 2130969058,
            2130969108, 2130969136, 2130969146, 2130969147, 2130969234, 2130969237, 2130969320, 2130969330};
    /**
     * Constants exist for eighteen of the twenty-nine positions; positions 4, 5, 6, 8, 11, 16, 18,
     * 19, 21, 23 and 24 have none, so those entries can only be read with a literal index.
     */
    public static final int attrsArray1Index0 = 0;
    public static final int attrsArray1Index1 = 1;
    public static final int attrsArray1Index2 = 2;
    public static final int attrsArray1Index3 = 3;
    public static final int attrsArray1Index7 = 7;
    public static final int attrsArray1Index9 = 9;
    public static final int attrsArray1Index10 = 10;
    public static final int attrsArray1Index12 = 12;
    public static final int attrsArray1Index13 = 13;
    public static final int attrsArray1Index14 = 14;
    public static final int attrsArray1Index15 = 15;
    public static final int attrsArray1Index17 = 17;
    public static final int attrsArray1Index20 = 20;
    public static final int attrsArray1Index22 = 22;
    public static final int attrsArray1Index25 = 25;
    public static final int attrsArray1Index26 = 26;
    public static final int attrsArray1Index27 = 27;
    /**
     * This is the highest valid index for attrsArray1; an index of 29 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int attrsArray1Index28 = 28;

    /**
     * One entry, so 0 is the only valid index; its number, 16842931, is also the first entry of
     * attrsArray27.
     */
    public static final int[] attrsArray2 = new int[]{16842931};
    public static final int attrsArray2Index0 = 0;

    public static final int[] attrsArray3 = new int[]{16843071};
    public static final int attrsArray3Index0 = 0;

    /**
     * Length zero, with no constants: a loop over it runs no times, and any index, 0 included,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrsArray4 = new int[0];

    /**
     * Six entries, five of which also appear in attrsArray1 but at other positions, so the
     * constants can't be swapped between the arrays: attrsArray5Index3 reads 2130968905, which is
     * attrsArray1[13], while attrsArray1Index3 reads 2130968773. Only 2130968739 is absent from
     * attrsArray1.
     */
    public static final int[] attrsArray5 = new int[]{2130968632, 2130968639, 2130968739, 2130968905, 2130969237,
            2130969330};
    /**
     * No constant is declared for position 1, which holds 2130968639.
     */
    public static final int attrsArray5Index0 = 0;
    public static final int attrsArray5Index2 = 2;
    public static final int attrsArray5Index3 = 3;
    public static final int attrsArray5Index4 = 4;
    public static final int attrsArray5Index5 = 5;

    /**
     * Two entries and no constants.
     */
    public static final int[] attrsArray6 = new int[]{2130968859, 2130968932};

    /**
     * Eight entries, with a constant for every position from 0 to 7; the first entry, 16842994, is
     * also attrsArray44[1].
     */
    public static final int[] attrsArray7 = new int[]{16842994, 2130968684, 2130968685, 2130969047, 2130969048,
            2130969105, 2130969200, 2130969202};
    public static final int attrsArray7Index0 = 0;
    public static final int attrsArray7Index1 = 1;
    public static final int attrsArray7Index2 = 2;
    public static final int attrsArray7Index3 = 3;
    public static final int attrsArray7Index4 = 4;
    public static final int attrsArray7Index5 = 5;
    public static final int attrsArray7Index6 = 6;
    public static final int attrsArray7Index7 = 7;

    /**
     * The same six numbers in the same order as attrsArray37, but a separate array object: ==
     * between the two is false, while java.util.Arrays.equals is true.
     */
    public static final int[] attrsArray8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] attrsArray9 = new int[]{16842960, 16843161};

    public static final int[] attrsArray10 = new int[]{16843161, 16843849, 16843850, 16843851};

    /**
     * Four entries; constants cover positions 1 to 3 only, so 16843033 at position 0 has none.
     */
    public static final int[] attrsArray11 = new int[]{16843033, 2130969214, 2130969318, 2130969319};
    public static final int attrsArray11Index1 = 1;
    public static final int attrsArray11Index2 = 2;
    public static final int attrsArray11Index3 = 3;

    public static final int[] attrsArray12 = new int[]{16843074, 2130969315, 2130969316, 2130969317};
    public static final int attrsArray12Index0 = 0;
    public static final int attrsArray12Index1 = 1;
    public static final int attrsArray12Index2 = 2;
    public static final int attrsArray12Index3 = 3;

    public static final int[] attrsArray13 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public static final int attrsArray13Index0 = 0;
    public static final int attrsArray13Index1 = 1;
    public static final int attrsArray13Index2 = 2;
    public static final int attrsArray13Index3 = 3;
    public static final int attrsArray13Index4 = 4;
    public static final int attrsArray13Index5 = 5;
    public static final int attrsArray13Index6 = 6;

    /**
     * Twenty-one entries, with constants for positions 1 to 14, 17 and 18. The numbers at
     * positions 15, 16, 19 and 20, which have no constant, are the last four entries of
     * attrsArray40, where they do have constants (positions 12 to 15). Position 0, 16842804, also
     * has none here, though it is attrsArray13Index0's entry there.
     */
    public static final int[] attrsArray14 = new int[]{16842804, 2130968627, 2130968628, 2130968629, 2130968630,
            2130968631, 2130968824, 2130968825, 2130968826, 2130968827, 2130968829, 2130968830, 2130968831,
            2130968832, 2130968882, 2130968885, 2130968894, 2130968969, 2130969041, 2130969272, 2130969300};
    public static final int attrsArray14Index1 = 1;
    public static final int attrsArray14Index2 = 2;
    public static final int attrsArray14Index3 = 3;
    public static final int attrsArray14Index4 = 4;
    public static final int attrsArray14Index5 = 5;
    public static final int attrsArray14Index6 = 6;
    public static final int attrsArray14Index7 = 7;
    public static final int attrsArray14Index8 = 8;
    public static final int attrsArray14Index9 = 9;
    public static final int attrsArray14Index10 = 10;
    public static final int attrsArray14Index11 = 11;
    public static final int attrsArray14Index12 = 12;
    public static final int attrsArray14Index13 = 13;
    public static final int attrsArray14Index14 = 14;
    public static final int attrsArray14Index17 = 17;
    public static final int attrsArray14Index18 = 18;

    /**
     * The largest array, with 127 entries at positions 0 to 126, yet only fourteen constants:
     * positions 0, 1, 86 and 116 to 126.
     */
    public static final int[] attrsArray15 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578,
            2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
            2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
            2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968613, 2130968614,
            2130968615, 2130968616, 2130968626, 2130968661, 2130968677, 2130968678, 2130968679, 2130968680,
            2130968681, 2130968686, 2130968687, 2130968704, 2130968711, 2130968745, 2130968746, 2130968747,
            2130968748, 2130968749, 2130968750, 2130968751, 2130968758, 2130968759, 2130968765, 2130968785,
            2130968816, 2130968817, 2130968818, 2130968821, 2130968823, 2130968834, 2130968835, 2130968836,
            2130968837, 2130968838, 2130968917, 2130968930, 2130969043, 2130969044, 2130969045, 2130969046,
            2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056,
            2130969057, 2130969123, 2130969124, 2130969125, 2130969135, 2130969137, 2130969150, 2130969152,
            2130969153, 2130969154, 2130969182, 2130969183, 2130969185, 2130969186, 2130969211, 2130969212,
            2130969244, 2130969283, 2130969285, 2130969286, 2130969287, 2130969289, 2130969290, 2130969291,
            2130969292, 2130969295, 2130969296, 2130969332, 2130969333, 2130969334, 2130969335, 2130969353,
            2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
            2130969373, 2130969374};
    public static final int attrsArray15Index0 = 0;
    public static final int attrsArray15Index1 = 1;
    /**
     * Position 86 holds 2130969123.
     */
    public static final int attrsArray15Index86 = 86;
    /**
     * Positions 116 to 126 run to the end of the array; from 117 on, the entries are the
     * consecutive numbers 2130969365 through 2130969374, so Index126 names the last entry.
     */
    public static final int attrsArray15Index116 = 116;
    public static final int attrsArray15Index117 = 117;
    public static final int attrsArray15Index118 = 118;
    public static final int attrsArray15Index119 = 119;
    public static final int attrsArray15Index120 = 120;
    public static final int attrsArray15Index121 = 121;
    public static final int attrsArray15Index122 = 122;
    public static final int attrsArray15Index123 = 123;
    public static final int attrsArray15Index124 = 124;
    public static final int attrsArray15Index125 = 125;
    public static final int attrsArray15Index126 = 126;

    public static final int[] attrsArray16 = new int[]{2130968619};
    public static final int attrsArray16Index0 = 0;

    /**
     * Three entries and no constants; 16843173 is also the first of the two entries in
     * attrsArray25.
     */
    public static final int[] attrsArray17 = new int[]{16843173, 16843551, 2130968620};

    public static final int[] attrsArray18 = new int[]{16843015, 2130968682, 2130968688, 2130968689};
    public static final int attrsArray18Index0 = 0;
    public static final int attrsArray18Index1 = 1;
    public static final int attrsArray18Index2 = 2;
    public static final int attrsArray18Index3 = 3;

    public static final int[] attrsArray19 = new int[]{2130968624, 2130968625, 2130968646, 2130968744, 2130968828,
            2130968897, 2130969210, 2130969305};

    /**
     * Seven consecutive numbers, 2130968886 through 2130968892, with no constants.
     */
    public static final int[] attrsArray20 = new int[]{2130968886, 2130968887, 2130968888, 2130968889, 2130968890,
            2130968891, 2130968892};

    /**
     * Ten entries and no constants; 2130968894 also appears in attrsArray14 at position 16 and in
     * attrsArray40 at position 13.
     */
    public static final int[] attrsArray21 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968884,
            2130968893, 2130968894, 2130968895, 2130969346};

    public static final int[] attrsArray22 = new int[]{16842755, 16842960, 16842961};

    /**
     * This is attrsArray22 without its middle entry, so 16842961 sits at position 2 there and at
     * position 1 here.
     */
    public static final int[] attrsArray23 = new int[]{16842755, 16842961};

    /**
     * Twelve entries, none of them with a constant.
     */
    public static final int[] attrsArray24 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] attrsArray25 = new int[]{16843173, 16844052};

    /**
     * Nine entries, each with a constant from 0 to 8; 16842927 at position 0 is also
     * attrsArray41[0].
     */
    public static final int[] attrsArray26 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968820,
            2130968822, 2130969093, 2130969197};
    public static final int attrsArray26Index0 = 0;
    public static final int attrsArray26Index1 = 1;
    public static final int attrsArray26Index2 = 2;
    public static final int attrsArray26Index3 = 3;
    public static final int attrsArray26Index4 = 4;
    public static final int attrsArray26Index5 = 5;
    public static final int attrsArray26Index6 = 6;
    public static final int attrsArray26Index7 = 7;
    public static final int attrsArray26Index8 = 8;

    public static final int[] attrsArray27 = new int[]{16842931, 16842996, 16842997, 16843137};

    public static final int[] attrsArray28 = new int[]{16843436, 16843437};
    public static final int attrsArray28Index0 = 0;
    public static final int attrsArray28Index1 = 1;

    /**
     * Five of these six numbers recur in attrsArray30 one or two places later: attrsArray29Index1
     * and attrsArray30Index2 both read 16842960, and attrsArray29Index4 and attrsArray30Index6
     * both read 16843231. 16843232, at position 5, does not occur there.
     */
    public static final int[] attrsArray29 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int attrsArray29Index0 = 0;
    public static final int attrsArray29Index1 = 1;
    public static final int attrsArray29Index2 = 2;
    public static final int attrsArray29Index3 = 3;
    public static final int attrsArray29Index4 = 4;
    public static final int attrsArray29Index5 = 5;

    /**
     * Twenty-three entries, with a constant for every position from 0 to 22.
     */
    public static final int[] attrsArray30 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609,
            2130968611, 2130968621, 2130968772, 2130968927, 2130968928, 2130969111, 2130969196, 2130969337};
    public static final int attrsArray30Index0 = 0;
    public static final int attrsArray30Index1 = 1;
    public static final int attrsArray30Index2 = 2;
    public static final int attrsArray30Index3 = 3;
    public static final int attrsArray30Index4 = 4;
    public static final int attrsArray30Index5 = 5;
    public static final int attrsArray30Index6 = 6;
    public static final int attrsArray30Index7 = 7;
    public static final int attrsArray30Index8 = 8;
    public static final int attrsArray30Index9 = 9;
    public static final int attrsArray30Index10 = 10;
    public static final int attrsArray30Index11 = 11;
    public static final int attrsArray30Index12 = 12;
    public static final int attrsArray30Index13 = 13;
    public static final int attrsArray30Index14 = 14;
    public static final int attrsArray30Index15 = 15;
    public static final int attrsArray30Index16 = 16;
    public static final int attrsArray30Index17 = 17;
    public static final int attrsArray30Index18 = 18;
    public static final int attrsArray30Index19 = 19;
    public static final int attrsArray30Index20 = 20;
    public static final int attrsArray30Index21 = 21;
    public static final int attrsArray30Index22 = 22;

    /**
     * Nine entries, but constants only for positions 1, 5, 7 and 8, so position 0 (16842926, which
     * is also attrsArray15[1]) and positions 2, 3, 4 and 6 have none.
     */
    public static final int[] attrsArray31 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969144, 2130969232};
    public static final int attrsArray31Index1 = 1;
    public static final int attrsArray31Index5 = 5;
    public static final int attrsArray31Index7 = 7;
    public static final int attrsArray31Index8 = 8;

    /**
     * Constants for positions 0 and 2 only; 16843465 at position 1 has none. 16843126 at position
     * 0 is also attrsArray36[1].
     */
    public static final int[] attrsArray32 = new int[]{16843126, 16843465, 2130969115};
    public static final int attrsArray32Index0 = 0;
    public static final int attrsArray32Index2 = 2;

    public static final int[] attrsArray33 = new int[]{2130969221};

    public static final int[] attrsArray34 = new int[]{2130969116, 2130969122};
    public static final int attrsArray34Index0 = 0;
    public static final int attrsArray34Index1 = 1;

    /**
     * Seventeen entries, with a constant for every position from 0 to 16; 16842970 at position 0
     * is also attrsArray42[1].
     */
    public static final int[] attrsArray35 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968732,
            2130968768, 2130968814, 2130968900, 2130968929, 2130968970, 2130969148, 2130969149, 2130969180,
            2130969181, 2130969233, 2130969241, 2130969354};
    public static final int attrsArray35Index0 = 0;
    public static final int attrsArray35Index1 = 1;
    public static final int attrsArray35Index2 = 2;
    public static final int attrsArray35Index3 = 3;
    public static final int attrsArray35Index4 = 4;
    public static final int attrsArray35Index5 = 5;
    public static final int attrsArray35Index6 = 6;
    public static final int attrsArray35Index7 = 7;
    public static final int attrsArray35Index8 = 8;
    public static final int attrsArray35Index9 = 9;
    public static final int attrsArray35Index10 = 10;
    public static final int attrsArray35Index11 = 11;
    public static final int attrsArray35Index12 = 12;
    public static final int attrsArray35Index13 = 13;
    public static final int attrsArray35Index14 = 14;
    public static final int attrsArray35Index15 = 15;
    public static final int attrsArray35Index16 = 16;

    public static final int[] attrsArray36 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969136};
    public static final int attrsArray36Index0 = 0;
    public static final int attrsArray36Index1 = 1;
    public static final int attrsArray36Index2 = 2;
    public static final int attrsArray36Index3 = 3;
    public static final int attrsArray36Index4 = 4;

    /**
     * Same contents as attrsArray8, but writing to an element of one leaves the other unchanged.
     */
    public static final int[] attrsArray37 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * One entry, 16843161, which is also the last entry of attrsArray9 and the first of
     * attrsArray10.
     */
    public static final int[] attrsArray38 = new int[]{16843161};

    /**
     * Fourteen entries, all indexed from 0 to 13; 16843074 at position 2 is also attrsArray12[0].
     */
    public static final int[] attrsArray39 = new int[]{16843044, 16843045, 16843074, 2130969199, 2130969213,
            2130969242, 2130969243, 2130969245, 2130969309, 2130969310, 2130969311, 2130969338, 2130969343,
            2130969344};
    public static final int attrsArray39Index0 = 0;
    public static final int attrsArray39Index1 = 1;
    public static final int attrsArray39Index2 = 2;
    public static final int attrsArray39Index3 = 3;
    public static final int attrsArray39Index4 = 4;
    public static final int attrsArray39Index5 = 5;
    public static final int attrsArray39Index6 = 6;
    public static final int attrsArray39Index7 = 7;
    public static final int attrsArray39Index8 = 8;
    public static final int attrsArray39Index9 = 9;
    public static final int attrsArray39Index10 = 10;
    public static final int attrsArray39Index11 = 11;
    public static final int attrsArray39Index12 = 12;
    public static final int attrsArray39Index13 = 13;

    /**
     * Sixteen entries; positions 6 to 9, the run 16843105 to 16843108, have no constants, while
     * positions 0 to 5 and 10 to 15 do.
     */
    public static final int[] attrsArray40 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968885, 2130968894, 2130969272,
            2130969300};
    public static final int attrsArray40Index0 = 0;
    public static final int attrsArray40Index1 = 1;
    public static final int attrsArray40Index2 = 2;
    public static final int attrsArray40Index3 = 3;
    public static final int attrsArray40Index4 = 4;
    public static final int attrsArray40Index5 = 5;
    public static final int attrsArray40Index10 = 10;
    public static final int attrsArray40Index11 = 11;
    public static final int attrsArray40Index12 = 12;
    public static final int attrsArray40Index13 = 13;
    public static final int attrsArray40Index14 = 14;
    public static final int attrsArray40Index15 = 15;

    /**
     * Thirty entries, with constants for every position except 1. Positions 5 to 10 hold the same
     * six numbers as positions 3 to 8 of attrsArray1, so 2130968777 is both
     * attrsArray1[attrsArray1Index7] and attrsArray41[attrsArray41Index9].
     */
    public static final int[] attrsArray41 = new int[]{16842927, 16843072, 2130968683, 2130968740, 2130968741,
            2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130969058, 2130969059,
            2130969082, 2130969094, 2130969106, 2130969107, 2130969136, 2130969234, 2130969235, 2130969236,
            2130969320, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328,
            2130969329};
    public static final int attrsArray41Index0 = 0;
    public static final int attrsArray41Index2 = 2;
    public static final int attrsArray41Index3 = 3;
    public static final int attrsArray41Index4 = 4;
    public static final int attrsArray41Index5 = 5;
    public static final int attrsArray41Index6 = 6;
    public static final int attrsArray41Index7 = 7;
    public static final int attrsArray41Index8 = 8;
    public static final int attrsArray41Index9 = 9;
    public static final int attrsArray41Index10 = 10;
    public static final int attrsArray41Index11 = 11;
    public static final int attrsArray41Index12 = 12;
    public static final int attrsArray41Index13 = 13;
    public static final int attrsArray41Index14 = 14;
    public static final int attrsArray41Index15 = 15;
    public static final int attrsArray41Index16 = 16;
    public static final int attrsArray41Index17 = 17;
    public static final int attrsArray41Index18 = 18;
    public static final int attrsArray41Index19 = 19;
    public static final int attrsArray41Index20 = 20;
    public static final int attrsArray41Index21 = 21;
    public static final int attrsArray41Index22 = 22;
    public static final int attrsArray41Index23 = 23;
    public static final int attrsArray41Index24 = 24;
    public static final int attrsArray41Index25 = 25;
    public static final int attrsArray41Index26 = 26;
    public static final int attrsArray41Index27 = 27;
    public static final int attrsArray41Index28 = 28;
    public static final int attrsArray41Index29 = 29;

    /**
     * Five entries, with constants only at the two ends, positions 0 and 4; positions 1 to 3 have
     * none.
     */
    public static final int[] attrsArray42 = new int[]{16842752, 16842970, 2130969118, 2130969121, 2130969302};
    public static final int attrsArray42Index0 = 0;
    public static final int attrsArray42Index4 = 4;

    public static final int[] attrsArray43 = new int[]{16842964, 2130968641, 2130968642};
    public static final int attrsArray43Index0 = 0;
    public static final int attrsArray43Index1 = 1;
    public static final int attrsArray43Index2 = 2;

    /**
     * 16842960 at position 0 appears in four other arrays as well: attrsArray9, attrsArray22,
     * attrsArray29 and attrsArray30.
     */
    public static final int[] attrsArray44 = new int[]{16842960, 16842994, 16842995};
    public static final int attrsArray44Index0 = 0;
    public static final int attrsArray44Index1 = 1;
    public static final int attrsArray44Index2 = 2;
}
