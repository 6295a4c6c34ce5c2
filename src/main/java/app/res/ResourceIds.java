/*
 * Stores fixed integer tables as public static members: int constants that act as positions, and
 * int[] fields that list ids in a fixed order. A lookup reads an array with one of the constants
 * as its subscript, so the two halves only make sense together and must be changed together. The
 * class has no methods and keeps no other state, so there is no call order to follow. Every value
 * is set once during class initialization, and nothing here writes to the arrays afterwards. The
 * same numbers recur across many constants and many arrays, and that equality means nothing by
 * itself.
 */
package app.res;

/**
 * Styleable tables: index constants into the attribute arrays, and the
 * attribute id arrays themselves.
 */
public final class ResourceIds {
    /**
     * Every ATTR_ constant is a static final int with a literal initializer, so the Java compiler
     * treats it as a compile-time constant and copies the number into each class that reads it.
     * After a value is changed here, every reader must be recompiled, or it keeps using the old
     * number.
     */
    public static final int ATTR_A0 = 20;
    /**
     * Many constants share a value: this one, ATTR_B2, ATTR_C4 and others below all hold 0. A
     * constant names a slot, not an id, so equal values reach whatever different ids sit at slot 0
     * of the arrays they are applied to.
     */
    public static final int ATTR_A1 = 0;
    public static final int ATTR_A3 = 13;
    public static final int ATTR_A5 = 23;
    public static final int ATTR_A6 = 5;
    public static final int ATTR_A7 = 12;
    /**
     * Any array read at 46 needs at least 47 entries. STYLEABLE_s6 has exactly 47, which makes 46
     * its last slot. A shorter array such as STYLEABLE_H0, with 42 entries, would throw
     * ArrayIndexOutOfBoundsException at this subscript.
     */
    public static final int ATTR_A8 = 46;
    public static final int ATTR_B0 = 21;
    public static final int ATTR_B1 = 1;
    public static final int ATTR_B2 = 0;
    public static final int ATTR_B3 = 14;
    public static final int ATTR_B5 = 24;
    public static final int ATTR_B6 = 6;
    public static final int ATTR_B7 = 17;
    public static final int ATTR_B8 = 47;
    public static final int ATTR_C0 = 23;
    public static final int ATTR_C2 = 1;
    public static final int ATTR_C3 = 15;
    public static final int ATTR_C4 = 0;
    public static final int ATTR_C5 = 25;
    public static final int ATTR_C6 = 7;
    public static final int ATTR_C7 = 19;
    public static final int ATTR_C8 = 48;
    public static final int ATTR_D1 = 0;
    public static final int ATTR_D3 = 16;
    public static final int ATTR_D4 = 1;
    public static final int ATTR_D5 = 26;
    public static final int ATTR_D6 = 8;
    public static final int ATTR_D8 = 49;
    public static final int ATTR_E1 = 1;
    public static final int ATTR_E3 = 19;
    public static final int ATTR_E4 = 2;
    public static final int ATTR_E5 = 27;
    public static final int ATTR_E6 = 9;
    public static final int ATTR_E7 = 0;
    public static final int ATTR_E8 = 50;
    public static final int ATTR_F1 = 2;
    public static final int ATTR_F2 = 0;
    public static final int ATTR_F3 = 20;
    public static final int ATTR_F5 = 30;
    public static final int ATTR_F8 = 51;
    public static final int ATTR_G = 0;
    public static final int ATTR_G3 = 21;
    public static final int ATTR_G4 = 0;
    public static final int ATTR_G5 = 31;
    public static final int ATTR_G7 = 0;
    public static final int ATTR_G8 = 52;
    public static final int ATTR_H = 1;
    public static final int ATTR_H1 = 0;
    public static final int ATTR_H4 = 1;
    public static final int ATTR_H5 = 32;
    public static final int ATTR_H7 = 1;
    public static final int ATTR_H8 = 53;
    public static final int ATTR_I = 2;
    public static final int ATTR_I0 = 0;
    public static final int ATTR_I1 = 1;
    public static final int ATTR_I3 = 0;
    public static final int ATTR_I4 = 2;
    public static final int ATTR_I5 = 33;
    public static final int ATTR_I7 = 2;
    public static final int ATTR_I8 = 54;
    public static final int ATTR_J = 3;
    public static final int ATTR_J0 = 1;
    public static final int ATTR_J1 = 2;
    public static final int ATTR_J3 = 1;
    public static final int ATTR_J5 = 34;
    public static final int ATTR_J7 = 3;
    public static final int ATTR_J8 = 55;
    public static final int ATTR_K = 4;
    public static final int ATTR_K0 = 2;
    public static final int ATTR_K1 = 3;
    public static final int ATTR_K2 = 0;
    public static final int ATTR_K3 = 2;
    public static final int ATTR_K7 = 4;
    public static final int ATTR_K8 = 56;
    public static final int ATTR_L = 5;
    public static final int ATTR_L0 = 3;
    public static final int ATTR_L1 = 4;
    public static final int ATTR_L2 = 1;
    public static final int ATTR_L3 = 3;
    public static final int ATTR_L4 = 0;
    public static final int ATTR_L7 = 5;
    public static final int ATTR_L8 = 57;
    public static final int ATTR_M = 6;
    public static final int ATTR_M0 = 4;
    public static final int ATTR_M1 = 5;
    public static final int ATTR_M2 = 2;
    public static final int ATTR_M4 = 1;
    public static final int ATTR_M7 = 6;
    public static final int ATTR_M8 = 58;
    public static final int ATTR_N = 7;
    public static final int ATTR_N0 = 5;
    public static final int ATTR_N1 = 6;
    public static final int ATTR_N3 = 1;
    public static final int ATTR_N4 = 2;
    public static final int ATTR_N7 = 7;
    public static final int ATTR_N8 = 59;
    public static final int ATTR_O = 8;
    public static final int ATTR_O0 = 6;
    public static final int ATTR_O1 = 7;
    public static final int ATTR_O3 = 2;
    public static final int ATTR_O4 = 3;
    public static final int ATTR_O6 = 0;
    public static final int ATTR_O7 = 8;
    /**
     * 62, and the values up to 71 held by later constants, fit only the longest arrays, such as
     * STYLEABLE_Y2 (76 entries), STYLEABLE_F7 (72) and STYLEABLE_E; against any array of 62
     * entries or fewer they throw ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_O8 = 62;
    public static final int ATTR_P = 9;
    public static final int ATTR_P0 = 7;
    public static final int ATTR_P1 = 8;
    public static final int ATTR_P3 = 3;
    public static final int ATTR_P4 = 4;
    public static final int ATTR_P6 = 1;
    public static final int ATTR_P7 = 9;
    public static final int ATTR_P8 = 63;
    public static final int ATTR_Q = 10;
    public static final int ATTR_Q0 = 8;
    public static final int ATTR_Q1 = 9;
    public static final int ATTR_Q3 = 4;
    public static final int ATTR_Q5 = 0;
    public static final int ATTR_Q6 = 2;
    public static final int ATTR_Q7 = 10;
    public static final int ATTR_Q8 = 64;
    public static final int ATTR_R = 11;
    public static final int ATTR_R0 = 9;
    public static final int ATTR_R1 = 10;
    public static final int ATTR_R3 = 6;
    public static final int ATTR_R6 = 3;
    public static final int ATTR_R7 = 11;
    public static final int ATTR_R8 = 65;
    public static final int ATTR_S = 12;
    public static final int ATTR_S0 = 10;
    public static final int ATTR_S1 = 11;
    public static final int ATTR_S3 = 7;
    public static final int ATTR_S6 = 4;
    public static final int ATTR_S7 = 12;
    public static final int ATTR_S8 = 66;
    public static final int ATTR_T = 13;
    public static final int ATTR_T0 = 11;
    public static final int ATTR_T1 = 12;
    public static final int ATTR_T3 = 8;
    public static final int ATTR_T6 = 5;
    public static final int ATTR_T7 = 13;
    public static final int ATTR_T8 = 67;
    public static final int ATTR_U = 14;
    public static final int ATTR_U0 = 12;
    public static final int ATTR_U1 = 13;
    public static final int ATTR_U3 = 9;
    public static final int ATTR_U6 = 6;
    public static final int ATTR_U7 = 14;
    public static final int ATTR_U8 = 68;
    public static final int ATTR_V = 15;
    public static final int ATTR_V0 = 13;
    public static final int ATTR_V1 = 14;
    public static final int ATTR_V5 = 0;
    public static final int ATTR_V6 = 7;
    public static final int ATTR_V7 = 15;
    public static final int ATTR_V8 = 69;
    public static final int ATTR_W = 16;
    public static final int ATTR_W0 = 14;
    public static final int ATTR_W1 = 15;
    public static final int ATTR_W3 = 0;
    public static final int ATTR_W6 = 8;
    public static final int ATTR_W7 = 16;
    public static final int ATTR_W8 = 70;
    public static final int ATTR_X = 17;
    public static final int ATTR_X0 = 15;
    public static final int ATTR_X1 = 16;
    public static final int ATTR_X3 = 1;
    public static final int ATTR_X5 = 0;
    public static final int ATTR_X6 = 9;
    public static final int ATTR_X7 = 17;
    /**
     * 71 is the largest value held by any ATTR_ constant. STYLEABLE_F7 has exactly 72 entries, so
     * 71 is its last valid slot there; a slot added after it would need a constant of 72.
     */
    public static final int ATTR_X8 = 71;
    public static final int ATTR_Y = 18;
    public static final int ATTR_Y0 = 16;
    public static final int ATTR_Y1 = 17;
    public static final int ATTR_Y3 = 2;
    public static final int ATTR_Y6 = 10;
    public static final int ATTR_Y7 = 18;
    public static final int ATTR_Z = 19;
    public static final int ATTR_Z0 = 17;
    public static final int ATTR_Z1 = 18;
    public static final int ATTR_Z3 = 3;
    public static final int ATTR_Z6 = 11;
    public static final int ATTR_Z7 = 19;
    /**
     * The value drops to 0 right after 71, so neighbours in source order say nothing about
     * neighbouring slots in an array.
     */
    public static final int ATTR_Z8 = 0;
    /**
     * ATTR_a0 and ATTR_A0 differ only in letter case and both hold 20. Java names are
     * case-sensitive, so they are separate constants, and changing one leaves the other as it is.
     */
    public static final int ATTR_a0 = 20;
    public static final int ATTR_a1 = 18;
    public static final int ATTR_a2 = 19;
    public static final int ATTR_a4 = 4;
    public static final int ATTR_a7 = 12;
    public static final int ATTR_a8 = 20;
    public static final int ATTR_a9 = 1;
    public static final int ATTR_b0 = 21;
    public static final int ATTR_b1 = 19;
    public static final int ATTR_b2 = 20;
    public static final int ATTR_b4 = 5;
    public static final int ATTR_b6 = 0;
    public static final int ATTR_b7 = 13;
    public static final int ATTR_b8 = 21;
    public static final int ATTR_b9 = 2;
    public static final int ATTR_c1 = 20;
    public static final int ATTR_c2 = 21;
    public static final int ATTR_c4 = 6;
    public static final int ATTR_c6 = 1;
    public static final int ATTR_c7 = 14;
    public static final int ATTR_c8 = 22;
    public static final int ATTR_d1 = 21;
    public static final int ATTR_d2 = 22;
    public static final int ATTR_d4 = 7;
    public static final int ATTR_d5 = 0;
    public static final int ATTR_d6 = 2;
    public static final int ATTR_d7 = 15;
    public static final int ATTR_d8 = 23;
    public static final int ATTR_e1 = 22;
    public static final int ATTR_e2 = 23;
    public static final int ATTR_e4 = 8;
    public static final int ATTR_e5 = 1;
    public static final int ATTR_e6 = 3;
    public static final int ATTR_e7 = 16;
    public static final int ATTR_e8 = 24;
    public static final int ATTR_f1 = 23;
    public static final int ATTR_f4 = 9;
    public static final int ATTR_f5 = 2;
    public static final int ATTR_f6 = 4;
    public static final int ATTR_f7 = 17;
    public static final int ATTR_f8 = 25;
    public static final int ATTR_g0 = 0;
    public static final int ATTR_g1 = 24;
    public static final int ATTR_g2 = 0;
    public static final int ATTR_g3 = 0;
    public static final int ATTR_g5 = 3;
    public static final int ATTR_g6 = 5;
    public static final int ATTR_g7 = 18;
    public static final int ATTR_g8 = 26;
    public static final int ATTR_h0 = 1;
    public static final int ATTR_h1 = 25;
    public static final int ATTR_h2 = 1;
    public static final int ATTR_h3 = 1;
    public static final int ATTR_h5 = 4;
    public static final int ATTR_h6 = 6;
    public static final int ATTR_h7 = 19;
    public static final int ATTR_h8 = 27;
    public static final int ATTR_i0 = 2;
    public static final int ATTR_i1 = 26;
    public static final int ATTR_i3 = 2;
    public static final int ATTR_i4 = 0;
    public static final int ATTR_i5 = 5;
    public static final int ATTR_i6 = 7;
    public static final int ATTR_i7 = 20;
    public static final int ATTR_i8 = 28;
    public static final int ATTR_j0 = 3;
    public static final int ATTR_j1 = 27;
    public static final int ATTR_j3 = 3;
    public static final int ATTR_j4 = 1;
    public static final int ATTR_j5 = 6;
    public static final int ATTR_j6 = 8;
    public static final int ATTR_j7 = 21;
    public static final int ATTR_j8 = 29;
    public static final int ATTR_k0 = 4;
    public static final int ATTR_k1 = 28;
    public static final int ATTR_k3 = 4;
    public static final int ATTR_k4 = 2;
    public static final int ATTR_k5 = 7;
    public static final int ATTR_k6 = 9;
    public static final int ATTR_k7 = 22;
    public static final int ATTR_k8 = 30;
    public static final int ATTR_l = 0;
    public static final int ATTR_l0 = 5;
    public static final int ATTR_l1 = 29;
    public static final int ATTR_l3 = 5;
    public static final int ATTR_l4 = 3;
    public static final int ATTR_l5 = 8;
    public static final int ATTR_l7 = 23;
    public static final int ATTR_l8 = 31;
    public static final int ATTR_m = 1;
    public static final int ATTR_m0 = 6;
    public static final int ATTR_m1 = 30;
    public static final int ATTR_m4 = 4;
    public static final int ATTR_m5 = 9;
    public static final int ATTR_m7 = 24;
    public static final int ATTR_m8 = 32;
    public static final int ATTR_n = 2;
    public static final int ATTR_n0 = 7;
    public static final int ATTR_n1 = 31;
    public static final int ATTR_n3 = 0;
    public static final int ATTR_n4 = 6;
    public static final int ATTR_n5 = 10;
    public static final int ATTR_n6 = 2;
    public static final int ATTR_n7 = 25;
    public static final int ATTR_n8 = 33;
    public static final int ATTR_o = 3;
    public static final int ATTR_o0 = 8;
    public static final int ATTR_o1 = 32;
    public static final int ATTR_o3 = 1;
    public static final int ATTR_o4 = 7;
    public static final int ATTR_o5 = 11;
    public static final int ATTR_o6 = 3;
    public static final int ATTR_o7 = 26;
    public static final int ATTR_o8 = 34;
    public static final int ATTR_p = 4;
    public static final int ATTR_p0 = 9;
    public static final int ATTR_p1 = 33;
    public static final int ATTR_p3 = 2;
    public static final int ATTR_p4 = 8;
    public static final int ATTR_p5 = 12;
    public static final int ATTR_p6 = 4;
    public static final int ATTR_p8 = 35;
    public static final int ATTR_q = 5;
    public static final int ATTR_q0 = 10;
    public static final int ATTR_q1 = 34;
    public static final int ATTR_q3 = 3;
    public static final int ATTR_q4 = 9;
    public static final int ATTR_q5 = 13;
    public static final int ATTR_q6 = 5;
    public static final int ATTR_q7 = 0;
    public static final int ATTR_q8 = 36;
    public static final int ATTR_r = 6;
    public static final int ATTR_r0 = 11;
    public static final int ATTR_r1 = 35;
    public static final int ATTR_r3 = 4;
    public static final int ATTR_r4 = 10;
    public static final int ATTR_r5 = 14;
    public static final int ATTR_r6 = 6;
    public static final int ATTR_r7 = 1;
    public static final int ATTR_r8 = 37;
    public static final int ATTR_s = 7;
    public static final int ATTR_s0 = 12;
    public static final int ATTR_s1 = 36;
    public static final int ATTR_s3 = 5;
    public static final int ATTR_s5 = 15;
    public static final int ATTR_s7 = 2;
    public static final int ATTR_s8 = 38;
    public static final int ATTR_t = 8;
    public static final int ATTR_t0 = 13;
    public static final int ATTR_t1 = 37;
    public static final int ATTR_t3 = 6;
    public static final int ATTR_t5 = 16;
    public static final int ATTR_t7 = 3;
    public static final int ATTR_t8 = 39;
    public static final int ATTR_u0 = 14;
    public static final int ATTR_u1 = 39;
    public static final int ATTR_u2 = 0;
    public static final int ATTR_u3 = 7;
    public static final int ATTR_u5 = 17;
    public static final int ATTR_u7 = 5;
    public static final int ATTR_u8 = 40;
    public static final int ATTR_v0 = 15;
    public static final int ATTR_v1 = 40;
    public static final int ATTR_v2 = 2;
    public static final int ATTR_v3 = 8;
    public static final int ATTR_v4 = 0;
    public static final int ATTR_v5 = 18;
    public static final int ATTR_v6 = 0;
    public static final int ATTR_v7 = 6;
    public static final int ATTR_v8 = 41;
    public static final int ATTR_w = 0;
    public static final int ATTR_w0 = 16;
    public static final int ATTR_w1 = 41;
    public static final int ATTR_w2 = 3;
    public static final int ATTR_w3 = 9;
    public static final int ATTR_w4 = 1;
    public static final int ATTR_w5 = 19;
    public static final int ATTR_w6 = 1;
    public static final int ATTR_w7 = 7;
    public static final int ATTR_w8 = 42;
    public static final int ATTR_x = 1;
    public static final int ATTR_x0 = 17;
    public static final int ATTR_x2 = 4;
    public static final int ATTR_x3 = 10;
    public static final int ATTR_x5 = 20;
    public static final int ATTR_x6 = 2;
    public static final int ATTR_x7 = 8;
    public static final int ATTR_x8 = 43;
    public static final int ATTR_y = 2;
    public static final int ATTR_y0 = 18;
    public static final int ATTR_y2 = 5;
    public static final int ATTR_y3 = 11;
    public static final int ATTR_y4 = 0;
    public static final int ATTR_y5 = 21;
    public static final int ATTR_y6 = 3;
    public static final int ATTR_y7 = 9;
    public static final int ATTR_y8 = 44;
    public static final int ATTR_z0 = 19;
    public static final int ATTR_z2 = 6;
    public static final int ATTR_z3 = 12;
    public static final int ATTR_z4 = 1;
    public static final int ATTR_z5 = 22;
    public static final int ATTR_z6 = 4;
    public static final int ATTR_z7 = 10;
    public static final int ATTR_z8 = 45;
    /**
     * 29 entries, so valid subscripts run from 0 to 28. The id 2130969104 sits at slot 12 here, at
     * slot 3 of STYLEABLE_k and at slot 0 of STYLEABLE_s2, so a slot number holds only for the
     * array it was worked out against. Inserting an id shifts every later slot up by one, and each
     * constant that addressed those slots must be raised to match.
     */
    public static final int[] STYLEABLE_a = new int[]{2130968652, 2130968659, 2130968660, 2130968915, 2130968916,
            2130968917, 2130968918, 2130968919, 2130968920, 2130968976, 2130969041, 2130969042, 2130969104,
            2130969269, 2130969277, 2130969286, 2130969287, 2130969291, 2130969311, 2130969336, 2130969483,
            2130969627, 2130969684, 2130969704, 2130969705, 2130969945, 2130969949, 2130970097, 2130970111};
    /**
     * A single entry, so only subscript 0 is valid. The same id also sits at slot 0 of
     * STYLEABLE_p2, STYLEABLE_a3 and STYLEABLE_c5, where further slots exist that this array
     * lacks.
     */
    public static final int[] STYLEABLE_b = new int[]{16842931};
    /**
     * Its only id is also slot 0 of STYLEABLE_F0, and it appears further in elsewhere, for example
     * at slot 11 of STYLEABLE_k2.
     */
    public static final int[] STYLEABLE_c = new int[]{16843071};
    /**
     * Zero-length, so every subscript, 0 included, throws ArrayIndexOutOfBoundsException, and a
     * loop over it runs zero times. It is a separate object from STYLEABLE_z even though both are
     * empty, so == between them is false.
     */
    public static final int[] STYLEABLE_d = new int[0];
    /**
     * Six entries. Its ids at slots 0, 1 and 5 are slots 0, 1 and 28 of STYLEABLE_a, and its slots
     * 3 and 4 are slots 13 and 26 there, so shared ids sit at different positions in the two
     * arrays.
     */
    public static final int[] STYLEABLE_e = new int[]{2130968652, 2130968659, 2130968828, 2130969269, 2130969949,
            2130970111};
    public static final int[] STYLEABLE_f = new int[]{2130969164, 2130969317};
    /**
     * Eight entries, valid subscripts 0 to 7. The one smaller id comes first and the larger ones
     * follow in ascending order.
     */
    public static final int[] STYLEABLE_g = new int[]{16842994, 2130968732, 2130968735, 2130969457, 2130969458,
            2130969623, 2130969841, 2130969849};
    /**
     * Holds the same six ids, in the same order, as STYLEABLE_H6. The two are still distinct array
     * objects, so == reports false and a change to one does not show in the other.
     */
    public static final int[] STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two entries. Its second id is the only entry of STYLEABLE_I6 and the first entry of
     * STYLEABLE_j, so that id is at slot 1 here but at slot 0 in both of those.
     */
    public static final int[] STYLEABLE_i = new int[]{16842960, 16843161};
    public static final int[] STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Nine entries, 0 to 8. Slot 3 holds the id that is slot 12 of STYLEABLE_a.
     */
    public static final int[] STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130969104, 2130969165,
            2130969446, 2130969447, 2130969448, 2130969935};
    /**
     * Four entries: slots 0-1 and 2-3 are two pairs of consecutive numbers with a gap between
     * them, so neighbouring slots need not hold neighbouring numbers.
     */
    public static final int[] STYLEABLE_u = new int[]{2130969926, 2130969927, 2130969931, 2130969932};
    /**
     * Three consecutive numbers, so here a slot equals its number minus 2130969442.
     */
    public static final int[] STYLEABLE_v = new int[]{2130969442, 2130969443, 2130969444};
    /**
     * Empty like STYLEABLE_d; its length is 0 and no subscript is valid.
     */
    public static final int[] STYLEABLE_z = new int[0];
    public static final int[] STYLEABLE_A = new int[]{16843033, 2130969915, 2130970094, 2130970095};
    public static final int[] STYLEABLE_B = new int[]{16843074, 2130970088, 2130970089, 2130970090};
    /**
     * Seven entries, all from the smaller range of ids. Its first id also opens STYLEABLE_D,
     * STYLEABLE_H0, STYLEABLE_Y5, STYLEABLE_Z5, STYLEABLE_F4, STYLEABLE_Y8 and STYLEABLE_d9.
     */
    public static final int[] STYLEABLE_C = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries, 0 to 21. Slot 0 is the only value from the smaller range, and slots 1-5 are five
     * consecutive numbers from 2130968646 to 2130968650. The larger ids in this class lie within
     * about 16.5 million of Integer.MAX_VALUE (2147483647): they are valid int literals, but
     * adding offsets to them in int arithmetic can overflow.
     */
    public static final int[] STYLEABLE_D = new int[]{16842804, 2130968646, 2130968647, 2130968648, 2130968649,
            2130968650, 2130969083, 2130969084, 2130969085, 2130969086, 2130969088, 2130969089, 2130969090,
            2130969091, 2130969108, 2130969208, 2130969244, 2130969253, 2130969364, 2130969450, 2130970006,
            2130970062};
    /**
     * The largest table here, about 127 entries, far above the 72 needed for the top ATTR_ value
     * of 71, so every constant in the class is in range for it. An insertion near its front would
     * move more than a hundred later slots, and each constant addressing them would have to
     * change.
     */
    public static final int[] STYLEABLE_E = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580,
            2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
            2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
            2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
            2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968619, 2130968620,
            2130968621, 2130968622, 2130968644, 2130968698, 2130968724, 2130968725, 2130968726, 2130968727,
            2130968728, 2130968737, 2130968738, 2130968773, 2130968784, 2130968841, 2130968842, 2130968843,
            2130968845, 2130968846, 2130968847, 2130968848, 2130968873, 2130968875, 2130968897, 2130968930,
            2130969032, 2130969037, 2130969038, 2130969044, 2130969049, 2130969095, 2130969096, 2130969100,
            2130969101, 2130969103, 2130969286, 2130969305, 2130969453, 2130969454, 2130969455, 2130969456,
            2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466,
            2130969467, 2130969659, 2130969660, 2130969661, 2130969683, 2130969685, 2130969718, 2130969720,
            2130969721, 2130969722, 2130969807, 2130969812, 2130969814, 2130969815, 2130969881, 2130969882,
            2130969969, 2130970029, 2130970031, 2130970032, 2130970033, 2130970035, 2130970036, 2130970037,
            2130970038, 2130970050, 2130970051, 2130970114, 2130970115, 2130970117, 2130970118, 2130970218,
            2130970233, 2130970234, 2130970235, 2130970236, 2130970237, 2130970238, 2130970239, 2130970240,
            2130970241, 2130970242};
    /**
     * 22 entries. Slot 0 is 2130968653, and slots 1-14 run from 2130968663 to 2130968677 with
     * 2130968668 missing, so slot 14 holds 2130968677 and adjacent slots are not always adjacent
     * numbers.
     */
    public static final int[] STYLEABLE_F = new int[]{2130968653, 2130968663, 2130968664, 2130968665, 2130968666,
            2130968667, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968676, 2130968677, 2130969288, 2130969289, 2130969554, 2130969636, 2130969638, 2130970216,
            2130970217};
    /**
     * Nine entries, 0 to 8, with a single smaller id first.
     */
    public static final int[] STYLEABLE_c0 = new int[]{16843065, 2130969274, 2130969312, 2130969567, 2130969833,
            2130969835, 2130970156, 2130970159, 2130970164};
    /**
     * 17 entries, 0 to 16. Slot 2 carries the id that is slot 12 of STYLEABLE_a, and slots 3-9 are
     * seven consecutive numbers from 2130969183 to 2130969189.
     */
    public static final int[] STYLEABLE_d0 = new int[]{2130968617, 2130968661, 2130969104, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969278, 2130969562, 2130969626,
            2130969652, 2130969654, 2130969655, 2130969761};
    public static final int[] STYLEABLE_e0 = new int[]{16843072, 2130968905, 2130969330};
    /**
     * 24 entries, 0 to 23. Slots 14-20 hold exactly the seven ids of STYLEABLE_S2 in the same
     * order, so a constant worked out for STYLEABLE_S2 (0 to 6) would need 14 added to reach the
     * same id here. Its first five slots match the first five of STYLEABLE_m6.
     */
    public static final int[] STYLEABLE_f0 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968684,
            2130968685, 2130968686, 2130968687, 2130968688, 2130968690, 2130968691, 2130968692, 2130968693,
            2130969262, 2130969503, 2130969504, 2130969505, 2130969652, 2130969654, 2130969655, 2130969658,
            2130969819, 2130969827, 2130969832};
    /**
     * One entry: only subscript 0 is valid, and any constant above 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_D0 = new int[]{2130968627};
    public static final int[] STYLEABLE_E0 = new int[]{2130969717, 2130969830};
    /**
     * 13 entries, 0 to 12. It opens with the only id of STYLEABLE_c, followed by the next number
     * up. Slots 8-12 take five of the seven consecutive ids that fill slots 0-6 of STYLEABLE_l6;
     * 2130968923 and 2130968926 are absent.
     */
    public static final int[] STYLEABLE_F0 = new int[]{16843071, 16843072, 2130968741, 2130968742, 2130968743,
            2130968745, 2130968746, 2130968747, 2130968921, 2130968922, 2130968924, 2130968925, 2130968927};
    public static final int[] STYLEABLE_G0 = new int[]{16843016, 2130968770, 2130968771, 2130968772};
    /**
     * 42 entries, 0 to 41: slots 0-6 hold smaller ids and slots 7-41 larger ones. A constant such
     * as ATTR_A8 (46) would fall outside it.
     */
    public static final int[] STYLEABLE_H0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968776, 2130968777, 2130968781, 2130968782, 2130968785, 2130968786, 2130968787,
            2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968800,
            2130968801, 2130968802, 2130968804, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825,
            2130968826, 2130968827, 2130969122, 2130969275, 2130969292, 2130969297, 2130969763, 2130969819,
            2130969827, 2130969837, 2130970052, 2130970067};
    /**
     * Seven entries. Its slot 4 id is slot 2 of STYLEABLE_H3, and its slot 6 id is slot 3 there.
     */
    public static final int[] STYLEABLE_x1 = new int[]{2130968775, 2130968796, 2130968797, 2130968798, 2130969816,
            2130969850, 2130969852};
    public static final int[] STYLEABLE_y1 = new int[]{2130969313, 2130969315, 2130969316};
    public static final int[] STYLEABLE_z1 = new int[]{2130968817, 2130968820};
    /**
     * Three entries; slot 1 holds the only id of STYLEABLE_P5.
     */
    public static final int[] STYLEABLE_C1 = new int[]{2130968818, 2130969534, 2130969817};
    /**
     * 24 entries, 0 to 23. Slots 4-11 are eight consecutive numbers from 2130969167 to 2130969174.
     */
    public static final int[] STYLEABLE_G1 = new int[]{2130968832, 2130968833, 2130968834, 2130968928, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969182,
            2130969255, 2130969557, 2130969801, 2130969803, 2130969936, 2130970097, 2130970099, 2130970100,
            2130970107, 2130970110, 2130970113};
    public static final int[] STYLEABLE_f2 = new int[]{2130969373, 2130969374};
    public static final int[] STYLEABLE_i2 = new int[]{16843173, 16843551, 16844359, 2130968628, 2130969360};
    /**
     * Four entries. Its slot 1 and slot 2 ids reappear at slots 1 and 5 of STYLEABLE_h4, and its
     * last id is not in STYLEABLE_h4 at all.
     */
    public static final int[] STYLEABLE_j2 = new int[]{16843015, 2130968729, 2130968739, 2130968740};
    /**
     * 124 entries, so subscripts 0 to 123. The first 27 slots hold smaller ids, and slot 11 holds
     * the only id of STYLEABLE_c. Long runs of consecutive numbers in the middle are broken by
     * single missing numbers (2130969237, 2130969424), so computing a slot from an id's distance
     * to the start of a run holds only up to the first gap.
     */
    public static final int[] STYLEABLE_k2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968632, 2130968635, 2130968679, 2130968680, 2130968681, 2130968768, 2130968910,
            2130968911, 2130969082, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969238,
            2130969239, 2130969240, 2130969241, 2130969242, 2130969265, 2130969378, 2130969379, 2130969380,
            2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388,
            2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396,
            2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404,
            2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412,
            2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420,
            2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429,
            2130969430, 2130969431, 2130969432, 2130969433, 2130969437, 2130969445, 2130969617, 2130969618,
            2130969667, 2130969675, 2130969681, 2130969712, 2130969713, 2130969714, 2130970167, 2130970169,
            2130970171, 2130970223};
    /**
     * Shares long stretches with STYLEABLE_k2 and STYLEABLE_n2, but with different extra ids in
     * between, so the same id lands at different slots: 16843071 is slot 11 of STYLEABLE_k2 and
     * slot 16 here.
     */
    public static final int[] STYLEABLE_l2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968679,
            2130968680, 2130968681, 2130968768, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812,
            2130968907, 2130968910, 2130968911, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228,
            2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
            2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969265, 2130969367, 2130969378,
            2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
            2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410,
            2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418,
            2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969427,
            2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969437, 2130969438,
            2130969445};
    public static final int[] STYLEABLE_m2 = new int[]{2130968913, 2130969680};
    /**
     * Matches STYLEABLE_k2 in slots 0-12, then inserts two ids, so right after that point shared
     * ids sit two slots later: 16843551 is slot 13 in STYLEABLE_k2 and slot 15 here. Further on
     * the two arrays differ in other ids as well, so the shift is not constant.
     */
    public static final int[] STYLEABLE_n2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130968632, 2130968635, 2130968679, 2130968680, 2130968681, 2130968768,
            2130968906, 2130968910, 2130968911, 2130968993, 2130969082, 2130969224, 2130969225, 2130969226,
            2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234,
            2130969235, 2130969236, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969265,
            2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385,
            2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
            2130969394, 2130969395, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410,
            2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418,
            2130969420, 2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969427, 2130969428,
            2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969437, 2130969445, 2130969617,
            2130969618, 2130969667, 2130969675, 2130969681, 2130969714, 2130970169, 2130970171};
    public static final int[] STYLEABLE_o2 = new int[]{2130969359, 2130969934};
    public static final int[] STYLEABLE_p2 = new int[]{16842931, 2130969370, 2130969371, 2130969372, 2130969424,
            2130969435, 2130969436};
    /**
     * 11 entries, 0 to 10. Slots 1-6 are consecutive numbers from 2130968970, then 2130968976 is
     * skipped before slots 7-9.
     */
    public static final int[] STYLEABLE_q2 = new int[]{2130968642, 2130968970, 2130968971, 2130968972, 2130968973,
            2130968974, 2130968975, 2130968977, 2130968978, 2130968979, 2130969564};
    public static final int[] STYLEABLE_r2 = new int[]{2130968640, 2130968641, 2130968678, 2130968840, 2130969087,
            2130969261, 2130969880, 2130970073};
    /**
     * One entry, the id that STYLEABLE_t2 holds at slot 1 and STYLEABLE_a holds at slot 12.
     */
    public static final int[] STYLEABLE_s2 = new int[]{2130969104};
    public static final int[] STYLEABLE_t2 = new int[]{2130968831, 2130969104, 2130969175, 2130969176, 2130969275,
            2130969837, 2130969842};
    public static final int[] STYLEABLE_A2 = new int[]{2130968682, 2130968683};
    /**
     * 26 entries, 0 to 25. Slots 6-16 are eleven consecutive numbers from 2130969190 to
     * 2130969200.
     */
    public static final int[] STYLEABLE_D2 = new int[]{16842766, 2130968661, 2130968662, 2130968697, 2130969104,
            2130969122, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200, 2130969275, 2130969290, 2130969556, 2130969702,
            2130969763, 2130969819, 2130969827, 2130969837, 2130970209};
    /**
     * Its only id is slot 0 of STYLEABLE_A2.
     */
    public static final int[] STYLEABLE_E2 = new int[]{2130968682};
    public static final int[] STYLEABLE_G2 = new int[]{2130969347, 2130969451};
    /**
     * Seven consecutive numbers starting at 2130969245, so here a slot equals its number minus
     * that start.
     */
    public static final int[] STYLEABLE_H2 = new int[]{2130969245, 2130969246, 2130969247, 2130969248, 2130969249,
            2130969250, 2130969251};
    public static final int[] STYLEABLE_I2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969243,
            2130969252, 2130969253, 2130969254, 2130970189};
    public static final int[] STYLEABLE_J2 = new int[]{16843017, 16843264, 2130969257};
    public static final int[] STYLEABLE_N2 = new int[]{16842755, 16842960, 16842961};
    /**
     * Drops the middle id of STYLEABLE_N2, so 16842961 is slot 1 here but slot 2 there; a constant
     * fitted to one of these arrays reads a different id from the other.
     */
    public static final int[] STYLEABLE_O2 = new int[]{16842755, 16842961};
    /**
     * 12 entries, all from the smaller range of ids.
     */
    public static final int[] STYLEABLE_P2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_Q2 = new int[]{16843173, 16844052};
    public static final int[] STYLEABLE_R2 = new int[]{2130968630, 2130968694, 2130968716, 2130968929, 2130968967,
            2130969306, 2130969307, 2130969308, 2130969309, 2130969650, 2130969765, 2130969766, 2130969769,
            2130970225};
    public static final int[] STYLEABLE_S2 = new int[]{2130969503, 2130969504, 2130969505, 2130969652, 2130969654,
            2130969655, 2130969658};
    /**
     * 19 entries, 0 to 18: twelve smaller ids in slots 0-11, then seven larger ones.
     */
    public static final int[] STYLEABLE_T2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968969, 2130969259, 2130969617,
            2130969619, 2130970167, 2130970169, 2130970171};
    /**
     * 21 entries. The first 16 slots match those of STYLEABLE_W2, and the two differ only in the
     * last five: here they run from 2130970227 to 2130970231, there from 2130970226 to 2130970230.
     * So 2130970227 is slot 16 here and slot 17 in STYLEABLE_W2.
     */
    public static final int[] STYLEABLE_U2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968969, 2130969259, 2130969617, 2130969619, 2130970169,
            2130970171, 2130970227, 2130970228, 2130970229, 2130970230, 2130970231};
    public static final int[] STYLEABLE_V2 = new int[]{2130968969, 2130969082, 2130969259, 2130969356, 2130969619,
            2130969667, 2130969669, 2130969670, 2130969671, 2130969672, 2130969853, 2130970169};
    public static final int[] STYLEABLE_W2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968969, 2130969259, 2130969617, 2130969619, 2130970169,
            2130970171, 2130970226, 2130970227, 2130970228, 2130970229, 2130970230};
    public static final int[] STYLEABLE_X2 = new int[]{2130969259, 2130969619, 2130969620, 2130969621, 2130969639,
            2130969641, 2130969642, 2130970173, 2130970174, 2130970175, 2130970220, 2130970221, 2130970222};
    /**
     * 76 entries, 0 to 75, long enough for every ATTR_ value up to the maximum of 71. Slots 0-8
     * hold smaller ids.
     */
    public static final int[] STYLEABLE_Y2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843701, 16843702, 2130968679, 2130968680, 2130968681, 2130968768, 2130968910, 2130968911,
            2130969265, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384,
            2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392,
            2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400,
            2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
            2130969409, 2130969410, 2130969411, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417,
            2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969437,
            2130969445, 2130969555, 2130969559, 2130969566, 2130969570};
    public static final int[] STYLEABLE_Z2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969042,
            2130969047, 2130969560, 2130969836};
    public static final int[] STYLEABLE_a3 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_b3 = new int[]{2130969310, 2130969314};
    public static final int[] STYLEABLE_c3 = new int[]{16843436, 16843437};
    /**
     * Four consecutive numbers, so here a slot equals its number minus 2130968654.
     */
    public static final int[] STYLEABLE_d3 = new int[]{2130968654, 2130968655, 2130968656, 2130968657};
    /**
     * Six consecutive numbers, so here a slot equals its number minus 2130969506.
     */
    public static final int[] STYLEABLE_e3 = new int[]{2130969506, 2130969507, 2130969508, 2130969509, 2130969510,
            2130969511};
    public static final int[] STYLEABLE_f3 = new int[]{16843296, 16843916, 2130969845, 2130969846, 2130969847,
            2130969848};
    /**
     * 22 entries, 0 to 21; slots 0-5 are smaller ids.
     */
    public static final int[] STYLEABLE_m3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968661, 2130968662, 2130968938, 2130969104, 2130969291, 2130969293, 2130969294, 2130969295,
            2130969298, 2130969299, 2130969763, 2130969819, 2130969827, 2130969937, 2130969938, 2130970112};
    public static final int[] STYLEABLE_H3 = new int[]{16842766, 2130968774, 2130969816, 2130969852};
    public static final int[] STYLEABLE_M3 = new int[]{16843277, 2130968980, 2130968981, 2130968982, 2130968983,
            2130969635, 2130969719, 2130970247, 2130970248, 2130970249};
    /**
     * Its first four ids are slots 1-4 of STYLEABLE_m3, each one slot lower here.
     */
    public static final int[] STYLEABLE_V3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969328,
            2130969340, 2130969341, 2130969348, 2130969349, 2130969353};
    public static final int[] STYLEABLE_g4 = new int[]{16843237, 2130968744, 2130968776, 2130968778, 2130968779,
            2130968780, 2130968781, 2130969763, 2130969819, 2130969827, 2130969928, 2130969937, 2130969938};
    /**
     * 11 entries, 0 to 10. The id at slot 5 is slot 2 of STYLEABLE_j2 and slot 0 of STYLEABLE_u4.
     */
    public static final int[] STYLEABLE_h4 = new int[]{16843015, 2130968729, 2130968731, 2130968733, 2130968734,
            2130968739, 2130968767, 2130968783, 2130969125, 2130969132, 2130970212};
    public static final int[] STYLEABLE_s4 = new int[]{2130969929, 2130969930};
    public static final int[] STYLEABLE_t4 = new int[]{2130969043, 2130969045, 2130969046, 2130969048, 2130969365};
    /**
     * Two entries: slot 0 is slot 5 of STYLEABLE_h4, and slot 1 is the last slot (10) of
     * STYLEABLE_h4 and the only id of STYLEABLE_L6.
     */
    public static final int[] STYLEABLE_u4 = new int[]{2130968739, 2130970212};
    /**
     * These two ids recur side by side in many longer arrays, for example at slots 21-22 of
     * STYLEABLE_f0 and slots 6-7 of STYLEABLE_m6.
     */
    public static final int[] STYLEABLE_x4 = new int[]{2130969819, 2130969827};
    public static final int[] STYLEABLE_A4 = new int[]{2130970076, 2130970077, 2130970078, 2130970160, 2130970161,
            2130970162};
    public static final int[] STYLEABLE_B4 = new int[]{16843958, 16844159, 2130969450};
    /**
     * Matches STYLEABLE_B4 at slots 1 and 2 and differs only at slot 0.
     */
    public static final int[] STYLEABLE_F4 = new int[]{16842804, 16844159, 2130969450};
    public static final int[] STYLEABLE_J4 = new int[]{2130968819, 2130969357};
    public static final int[] STYLEABLE_K4 = new int[]{2130969484, 2130969486, 2130969626, 2130969946, 2130970098};
    public static final int[] STYLEABLE_Q4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 entries, 0 to 22; slots 0-12 are smaller ids.
     */
    public static final int[] STYLEABLE_R4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611,
            2130968613, 2130968629, 2130968914, 2130969298, 2130969299, 2130969637, 2130969834, 2130970120};
    public static final int[] STYLEABLE_S4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969701, 2130969939};
    /**
     * Six consecutive numbers starting at 2130969571, so here a slot equals its number minus that
     * start.
     */
    public static final int[] STYLEABLE_T4 = new int[]{2130969571, 2130969572, 2130969573, 2130969574, 2130969575,
            2130969576};
    public static final int[] STYLEABLE_U4 = new int[]{2130968632, 2130968635, 2130969082, 2130969616, 2130969618,
            2130969667, 2130969712, 2130969713, 2130969714, 2130970169};
    public static final int[] STYLEABLE_V4 = new int[]{2130969640, 2130969643};
    public static final int[] STYLEABLE_W4 = new int[]{2130968638, 2130968968, 2130969367, 2130969577, 2130969617,
            2130969838};
    public static final int[] STYLEABLE_X4 = new int[]{2130968984, 2130969368};
    public static final int[] STYLEABLE_Y4 = new int[]{2130970003, 2130970004, 2130970005};
    public static final int[] STYLEABLE_Z4 = new int[]{16843093, 16843097, 16843173, 2130969502, 2130969819};
    /**
     * 14 entries, 0 to 13. Slot 1 is the id 2130969104 that recurs across the class, and slots 6-8
     * and 9-11 are two separate runs of three consecutive numbers.
     */
    public static final int[] STYLEABLE_a5 = new int[]{2130968661, 2130969104, 2130969326, 2130969327, 2130969332,
            2130969333, 2130969337, 2130969338, 2130969339, 2130969351, 2130969352, 2130969353, 2130969363,
            2130969561};
    public static final int[] STYLEABLE_b5 = new int[]{2130969268, 2130969335, 2130969563, 2130969652, 2130969658};
    /**
     * 35 entries, 0 to 34. Slots 0-3 are smaller ids, and 2130969104 sits at slot 8.
     */
    public static final int[] STYLEABLE_c5 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968700, 2130969045,
            2130969046, 2130969093, 2130969104, 2130969268, 2130969327, 2130969329, 2130969331, 2130969332,
            2130969333, 2130969334, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344,
            2130969345, 2130969346, 2130969350, 2130969353, 2130969354, 2130969561, 2130969819, 2130969827,
            2130969940, 2130969941, 2130969942, 2130969943, 2130970121};
    public static final int[] STYLEABLE_K5 = new int[]{2130968816, 2130970002};
    /**
     * 19 entries, 0 to 18. Slots 11-15 are five consecutive numbers from 2130969910, and slots
     * 16-18 form a separate run from 2130970122.
     */
    public static final int[] STYLEABLE_L5 = new int[]{2130968643, 2130969079, 2130969080, 2130969081, 2130969449,
            2130969551, 2130969558, 2130969622, 2130969633, 2130969645, 2130969764, 2130969910, 2130969911,
            2130969912, 2130969913, 2130969914, 2130970122, 2130970123, 2130970124};
    public static final int[] STYLEABLE_M5 = new int[]{16843126, 16843465, 2130969649};
    public static final int[] STYLEABLE_N5 = new int[]{2130969925};
    public static final int[] STYLEABLE_O5 = new int[]{16842972, 16843551, 2130969412, 2130969617, 2130970223};
    public static final int[] STYLEABLE_P5 = new int[]{2130969534};
    public static final int[] STYLEABLE_R5 = new int[]{2130969568, 2130970215};
    public static final int[] STYLEABLE_S5 = new int[]{2130969651, 2130969657};
    public static final int[] STYLEABLE_T5 = new int[]{16842948, 16842987, 16842993, 2130969201, 2130969202,
            2130969203, 2130969204, 2130969205, 2130969369, 2130969762, 2130969879, 2130969916};
    public static final int[] STYLEABLE_U5 = new int[]{2130969319};
    public static final int[] STYLEABLE_W5 = new int[]{2130968689};
    /**
     * 12 entries: three smaller ids first, then nine larger ones.
     */
    public static final int[] STYLEABLE_Y5 = new int[]{16842804, 16843087, 16843088, 2130968985, 2130968987,
            2130969104, 2130969256, 2130969276, 2130969626, 2130969937, 2130969938, 2130970096};
    /**
     * 27 entries, 0 to 26; slots 0-6 are smaller ids.
     */
    public static final int[] STYLEABLE_Z5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296,
            16843364, 2130968633, 2130968634, 2130968645, 2130968821, 2130968904, 2130968986, 2130969264,
            2130969268, 2130969276, 2130969300, 2130969366, 2130969715, 2130969716, 2130969804, 2130969805,
            2130969806, 2130969944, 2130969953, 2130970211, 2130970224};
    /**
     * Ten entries from 2130968933 to 2130968943 with 2130968938 absent. So slots 0-4 equal their
     * number minus 2130968933, and slots 5-9 equal it minus 2130968934.
     */
    public static final int[] STYLEABLE_a6 = new int[]{2130968933, 2130968934, 2130968935, 2130968936, 2130968937,
            2130968939, 2130968940, 2130968941, 2130968942, 2130968943};
    public static final int[] STYLEABLE_l6 = new int[]{2130968921, 2130968922, 2130968923, 2130968924, 2130968925,
            2130968926, 2130968927, 2130969819, 2130969827, 2130969937, 2130969938};
    public static final int[] STYLEABLE_m6 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968684,
            2130968932, 2130969819, 2130969827};
    /**
     * 47 entries, 0 to 46. Slots 11-31 are 21 consecutive numbers from 2130969854 to 2130969874.
     */
    public static final int[] STYLEABLE_s6 = new int[]{16842766, 16842788, 16842927, 16843078, 16843486, 16843487,
            2130969266, 2130969267, 2130969361, 2130969362, 2130969569, 2130969854, 2130969855, 2130969856,
            2130969857, 2130969858, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864,
            2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872,
            2130969873, 2130969874, 2130970074, 2130970075, 2130970079, 2130970080, 2130970081, 2130970085,
            2130970086, 2130970087, 2130970091, 2130970092, 2130970093, 2130970156, 2130970157, 2130970158,
            2130970163};
    public static final int[] STYLEABLE_t6 = new int[]{2130969876, 2130969877, 2130969878};
    /**
     * Ten entries; slot 0 is the only smaller id.
     */
    public static final int[] STYLEABLE_u6 = new int[]{16843039, 2130968612, 2130968636, 2130968658, 2130968661,
            2130968662, 2130969104, 2130969552, 2130969819, 2130969827};
    /**
     * 29 entries, 0 to 28. Slots 8-28 are 21 consecutive numbers from 2130969889 to 2130969909.
     */
    public static final int[] STYLEABLE_F6 = new int[]{16842927, 16842930, 16843071, 16843072, 16843126, 16843131,
            16843362, 2130969684, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894,
            2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902,
            2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909};
    public static final int[] STYLEABLE_G6 = new int[]{16842960, 2130968912};
    public static final int[] STYLEABLE_H6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_I6 = new int[]{16843161};
    public static final int[] STYLEABLE_J6 = new int[]{2130968988};
    /**
     * 14 entries; slots 0-2 are smaller ids.
     */
    public static final int[] STYLEABLE_K6 = new int[]{16843044, 16843045, 16843074, 2130969840, 2130969888,
            2130969965, 2130969966, 2130969970, 2130970082, 2130970083, 2130970084, 2130970155, 2130970165,
            2130970166};
    public static final int[] STYLEABLE_L6 = new int[]{2130970212};
    public static final int[] STYLEABLE_M6 = new int[]{16842754, 16842994, 16843087};
    /**
     * 27 entries, mostly consecutive from 2130969973, but 2130969995 and 2130969998 are absent. A
     * slot equals its number minus 2130969973 only through slot 21; slot 22 holds 2130969996.
     */
    public static final int[] STYLEABLE_N6 = new int[]{2130969973, 2130969974, 2130969975, 2130969976, 2130969977,
            2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984, 2130969985,
            2130969986, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993,
            2130969994, 2130969996, 2130969997, 2130969999, 2130970000, 2130970001};
    /**
     * 22 entries, 0 to 21; slots 0-16 are smaller ids.
     */
    public static final int[] STYLEABLE_p7 = new int[]{16842901, 16842902, 16842903, 16842904, 16842905, 16842906,
            16842907, 16843105, 16843106, 16843107, 16843108, 16843660, 16843692, 16843869, 16843958, 16843959,
            16844165, 2130969244, 2130969253, 2130970006, 2130970062, 2130970190};
    public static final int[] STYLEABLE_D7 = new int[]{2130970057};
    /**
     * 72 entries, 0 to 71: the exact length at which the largest ATTR_ value, 71, is the last
     * valid slot. With one entry fewer, that subscript would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_F7 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095,
            16843098, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711,
            2130968712, 2130968713, 2130968714, 2130968715, 2130968944, 2130968945, 2130968946, 2130968947,
            2130968948, 2130968949, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
            2130969118, 2130969119, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
            2130969133, 2130969134, 2130969166, 2130969270, 2130969271, 2130969272, 2130969273, 2130969281,
            2130969282, 2130969284, 2130969285, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666,
            2130969677, 2130969678, 2130969679, 2130969698, 2130969699, 2130969700, 2130969819, 2130969827,
            2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969950,
            2130969951, 2130969952};
    /**
     * Three entries; slot 0 is the id that also opens STYLEABLE_C.
     */
    public static final int[] STYLEABLE_Y8 = new int[]{16842804, 2130969120, 2130969121};
    /**
     * 30 entries, 0 to 29. Slots 5-10 hold six consecutive ids that are slots 3-8 of STYLEABLE_a.
     */
    public static final int[] STYLEABLE_c9 = new int[]{16842927, 16843072, 2130968730, 2130968829, 2130968830,
            2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130969483, 2130969485,
            2130969553, 2130969561, 2130969624, 2130969625, 2130969684, 2130969945, 2130969947, 2130969948,
            2130970097, 2130970101, 2130970102, 2130970103, 2130970104, 2130970105, 2130970106, 2130970108,
            2130970109};
    public static final int[] STYLEABLE_d9 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072,
            16843087, 2130968661};
    /**
     * 12 entries. Slots 0-8 are nine consecutive numbers from 16843552 to 16843560.
     */
    public static final int[] STYLEABLE_e9 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840, 2130970167};
    public static final int[] STYLEABLE_f9 = new int[]{16842960, 2130968651, 2130968908, 2130968909, 2130969098,
            2130969368, 2130969614, 2130969667, 2130969917, 2130970168, 2130970170};
    public static final int[] STYLEABLE_g9 = new int[]{2130968912, 2130969757, 2130969758, 2130969759, 2130969760};
    /**
     * 31 entries, 0 to 30. Slots 0-27 are smaller ids, and only the last three come from the
     * larger range.
     */
    public static final int[] STYLEABLE_h9 = new int[]{16842752, 16842851, 16842879, 16842964, 16842965, 16842966,
            16842967, 16842968, 16842969, 16842970, 16842972, 16842976, 16843033, 16843071, 16843072, 16843285,
            16843432, 16843433, 16843434, 16843685, 16843696, 16843697, 16843698, 16843699, 16843700, 16843840,
            16843883, 16843884, 2130969653, 2130969656, 2130970072};
    public static final int[] STYLEABLE_i9 = new int[]{16842964, 2130968661, 2130968662};
    /**
     * One entry, the id found at slot 0 of STYLEABLE_k2, STYLEABLE_l2, STYLEABLE_n2, STYLEABLE_Y2
     * and STYLEABLE_T5, and at slot 1 of STYLEABLE_Z2.
     */
    public static final int[] STYLEABLE_j9 = new int[]{16842948};
    /**
     * Three entries. Its slot 1 id is also slot 1 of STYLEABLE_M6 and slot 0 of STYLEABLE_g.
     */
    public static final int[] STYLEABLE_k9 = new int[]{16842960, 16842994, 16842995};
}
