/*
 * Keeps one fixed, ordered table of symbol emoji and exposes it through the public DATA array. The
 * table is built once, when the class is first initialised, and never rebuilt after that. Each
 * entry is an Emojicon made by one of three factories, and the factory depends on how the symbol
 * has to be written in Java's UTF-16 text: a string of several chars, a single char, or an int
 * code point. The grouping comments inside the array mark runs of related symbols. The order of
 * the entries is the only ordering the table provides.
 */
package com.lormevio.emoji;

/**
 * Has no instance state and no methods of its own, so nothing needs an instance of it; all use
 * goes through the static DATA field.
 */
public class Symbols {

    /**
     * Callers iterate DATA in array order, so inserting or moving an entry shifts the index of
     * every entry after it. fromCodePoint is used for every value above 0xFFFF, such as 0x1F51F,
     * because such a value needs two UTF-16 chars and cannot be a char literal. fromChar is used
     * for values that fit in one char. fromChars is used for the keycap entries, each a digit or
     * '#' followed by the char 0x20E3, two chars in all. Declaring the field final fixes only the
     * array reference; its elements can still be reassigned.
     */
    public static final Emojicon[] DATA = new Emojicon[] {
            /*键帽数字
			 */
            Emojicon.fromChars("1\u20E3"),
			Emojicon.fromChars("2\u20E3"),
			Emojicon.fromChars("3\u20E3"),
			Emojicon.fromChars("4\u20E3"),
			Emojicon.fromChars("5\u20E3"),
			Emojicon.fromChars("6\u20E3"),
			Emojicon.fromChars("7\u20E3"),
			Emojicon.fromChars("8\u20E3"),
			Emojicon.fromChars("9\u20E3"),
			Emojicon.fromChars("0\u20E3"),
            Emojicon.fromCodePoint(0x1F51F),
			Emojicon.fromCodePoint(0x1F522),

            /*键帽符号*/
			Emojicon.fromChars("#\u20E3"),
			Emojicon.fromCodePoint(0x1F523),

			/*方向箭头*/
            Emojicon.fromChar('\u2B06'),
			Emojicon.fromChar('\u2B07'),
			Emojicon.fromChar('\u2B05'),
			Emojicon.fromChar('\u27A1'),
			Emojicon.fromCodePoint(0x1F520),//输入大写
			Emojicon.fromCodePoint(0x1F521),//输入小写
			Emojicon.fromCodePoint(0x1F524),//输入字母

            Emojicon.fromChar('\u2197'),
			Emojicon.fromChar('\u2196'),
			Emojicon.fromChar('\u2198'),
			Emojicon.fromChar('\u2199'),
			Emojicon.fromChar('\u2194'),
			Emojicon.fromChar('\u2195'),
			Emojicon.fromCodePoint(0x1F504),//逆时针旋转
			Emojicon.fromChar('\u25C0'),//回退
			Emojicon.fromChar('\u25B6'),//快进
			Emojicon.fromCodePoint(0x1F53C),//新上箭头
			Emojicon.fromCodePoint(0x1F53D),//新下箭头
			Emojicon.fromChar('\u21A9'),//向左拐的曲线箭头
			Emojicon.fromChar('\u21AA'),//向右拐的曲线箭头
			Emojicon.fromChar('\u2139'),//信息


            Emojicon.fromChar('\u23EA'),//双左箭头
			Emojicon.fromChar('\u23E9'),//双右箭头
			Emojicon.fromChar('\u23EB'),//双上箭头
			Emojicon.fromChar('\u23EC'),//双下箭头
			Emojicon.fromChar('\u2935'),//单向下弧形箭头
			Emojicon.fromChar('\u2934'),//单向上弧形箭头

            /*enclosed characters*/
            Emojicon.fromCodePoint(0x1F197),
			Emojicon.fromCodePoint(0x1F500),
			Emojicon.fromCodePoint(0x1F501),
			Emojicon.fromCodePoint(0x1F502),
			Emojicon.fromCodePoint(0x1F195),
			Emojicon.fromCodePoint(0x1F199),
			Emojicon.fromCodePoint(0x1F192),
			Emojicon.fromCodePoint(0x1F193),
			Emojicon.fromCodePoint(0x1F196),
			Emojicon.fromCodePoint(0x1F4F6),
			Emojicon.fromCodePoint(0x1F3A6),
			Emojicon.fromCodePoint(0x1F201),
			Emojicon.fromCodePoint(0x1F22F),
			Emojicon.fromCodePoint(0x1F233),
			Emojicon.fromCodePoint(0x1F235),
			Emojicon.fromCodePoint(0x1F234),
			Emojicon.fromCodePoint(0x1F232),
			Emojicon.fromCodePoint(0x1F250),
			Emojicon.fromCodePoint(0x1F239),
			Emojicon.fromCodePoint(0x1F23A),
			Emojicon.fromCodePoint(0x1F236),
			Emojicon.fromCodePoint(0x1F21A),
			Emojicon.fromCodePoint(0x1F6BB),//厕所
			Emojicon.fromCodePoint(0x1F6B9),
			Emojicon.fromCodePoint(0x1F6BA),
			Emojicon.fromCodePoint(0x1F6BC),//婴儿厕所
			Emojicon.fromCodePoint(0x1F6BE),
			Emojicon.fromCodePoint(0x1F6B0),
			Emojicon.fromCodePoint(0x1F6AE),
			Emojicon.fromCodePoint(0x1F17F),
			Emojicon.fromChar('\u267F'),
			Emojicon.fromCodePoint(0x1F6AD),
            Emojicon.fromCodePoint(0x1F237),
			Emojicon.fromCodePoint(0x1F238),
			Emojicon.fromCodePoint(0x1F202),
			Emojicon.fromChar('\u24C2'),//M
            Emojicon.fromCodePoint(0x1F6C2),
			Emojicon.fromCodePoint(0x1F6C4),
			Emojicon.fromCodePoint(0x1F6C5),
			Emojicon.fromCodePoint(0x1F6C3),
			Emojicon.fromCodePoint(0x1F251),
			Emojicon.fromChar('\u3299'),
			Emojicon.fromChar('\u3297'),
			Emojicon.fromCodePoint(0x1F191),
			Emojicon.fromCodePoint(0x1F198),
			Emojicon.fromCodePoint(0x1F194),

            /*禁用符号*/
            Emojicon.fromCodePoint(0x1F6AB),
			Emojicon.fromCodePoint(0x1F51E),
			Emojicon.fromCodePoint(0x1F4F5),
			Emojicon.fromCodePoint(0x1F6AF),
			Emojicon.fromCodePoint(0x1F6B1),
			Emojicon.fromCodePoint(0x1F6B3),
			Emojicon.fromCodePoint(0x1F6B7),
			Emojicon.fromCodePoint(0x1F6B8),

            Emojicon.fromChar('\u26D4'),//停止
			Emojicon.fromChar('\u2733'),//八角星
			Emojicon.fromChar('\u2747'),//闪光
			Emojicon.fromChar('\u274E'),//X
			Emojicon.fromChar('\u2705'),//WHITE_HEAVY_CHECK_MARK对号
			Emojicon.fromChar('\u2734'),
			Emojicon.fromCodePoint(0x1F49F),
			Emojicon.fromCodePoint(0x1F19A),
			Emojicon.fromCodePoint(0x1F4F3),
			Emojicon.fromCodePoint(0x1F4F4),
			Emojicon.fromCodePoint(0x1F170),
			Emojicon.fromCodePoint(0x1F171),
			Emojicon.fromCodePoint(0x1F18E),
			Emojicon.fromCodePoint(0x1F17E),
			Emojicon.fromCodePoint(0x1F4A0),
			Emojicon.fromChar('\u27BF'),
			Emojicon.fromChar('\u267B'),

			Emojicon.fromChar('\u2648'),
			Emojicon.fromChar('\u2649'),
			Emojicon.fromChar('\u264A'),
			Emojicon.fromChar('\u264B'),
			Emojicon.fromChar('\u264C'),
			Emojicon.fromChar('\u264D'),
			Emojicon.fromChar('\u264E'),
			Emojicon.fromChar('\u264F'),
			Emojicon.fromChar('\u2650'),
			Emojicon.fromChar('\u2651'),
			Emojicon.fromChar('\u2652'),
			Emojicon.fromChar('\u2653'),
			Emojicon.fromChar('\u26CE'),
			Emojicon.fromCodePoint(0x1F52F),//六芒星
			Emojicon.fromCodePoint(0x1F3E7),
			Emojicon.fromCodePoint(0x1F4B9),//趋势折线
			Emojicon.fromCodePoint(0x1F4B2),
			Emojicon.fromCodePoint(0x1F4B1),
			Emojicon.fromChar('\uE24E'),
			Emojicon.fromChar('\uE24F'),
			Emojicon.fromChar('\u2122'),
			Emojicon.fromChar('\u274C'),
			Emojicon.fromChar('\u203C'),
			Emojicon.fromChar('\u2049'),
            Emojicon.fromChar('\u2757'),
            Emojicon.fromChar('\u2753'),
			Emojicon.fromChar('\u2755'),
			Emojicon.fromChar('\u2754'),
			Emojicon.fromChar('\u2B55'),//CIRCLE

            Emojicon.fromCodePoint(0x1F51D),
			Emojicon.fromCodePoint(0x1F51A),
			Emojicon.fromCodePoint(0x1F519),
			Emojicon.fromCodePoint(0x1F51B),
			Emojicon.fromCodePoint(0x1F51C),
			Emojicon.fromCodePoint(0x1F503),

            /*time symbols*/
			Emojicon.fromCodePoint(0x1F55B),
			Emojicon.fromCodePoint(0x1F567),
			Emojicon.fromCodePoint(0x1F550),
			Emojicon.fromCodePoint(0x1F55C),
			Emojicon.fromCodePoint(0x1F551),
			Emojicon.fromCodePoint(0x1F55D),
			Emojicon.fromCodePoint(0x1F552),
			Emojicon.fromCodePoint(0x1F55E),
			Emojicon.fromCodePoint(0x1F553),
			Emojicon.fromCodePoint(0x1F55F),
			Emojicon.fromCodePoint(0x1F554),
			Emojicon.fromCodePoint(0x1F560),
			Emojicon.fromCodePoint(0x1F555),
			Emojicon.fromCodePoint(0x1F556),
			Emojicon.fromCodePoint(0x1F557),
			Emojicon.fromCodePoint(0x1F558),
			Emojicon.fromCodePoint(0x1F559),
			Emojicon.fromCodePoint(0x1F55A),
			Emojicon.fromCodePoint(0x1F561),
			Emojicon.fromCodePoint(0x1F562),
			Emojicon.fromCodePoint(0x1F563),
			Emojicon.fromCodePoint(0x1F564),
			Emojicon.fromCodePoint(0x1F565),
			Emojicon.fromCodePoint(0x1F566),
			Emojicon.fromChar('\u2716'),//标记
			Emojicon.fromChar('\u2795'),//加号
			Emojicon.fromChar('\u2796'),
			Emojicon.fromChar('\u2797'),
			Emojicon.fromChar('\u2660'),
            Emojicon.fromChar('\u2665'),
            Emojicon.fromChar('\u2663'),
			Emojicon.fromChar('\u2666'),
            Emojicon.fromCodePoint(0x1F4AE),
			Emojicon.fromCodePoint(0x1F4AF),
			Emojicon.fromChar('\u2714'),//对号
			Emojicon.fromChar('\u2611'),
			Emojicon.fromCodePoint(0x1F518),//黑色钮边红点
			Emojicon.fromCodePoint(0x1F517),//链接
			Emojicon.fromChar('\u27B0'),//壮弯曲符号
            Emojicon.fromChar('\u3030'),
			Emojicon.fromChar('\u303D'),
            Emojicon.fromCodePoint(0x1F531),//三支叉图标
			Emojicon.fromChar('\u25FC'),
			Emojicon.fromChar('\u25FB'),
			Emojicon.fromChar('\u25FE'),
			Emojicon.fromChar('\u25FD'),
			Emojicon.fromChar('\u25AA'),
            Emojicon.fromChar('\u25AB'),
			Emojicon.fromCodePoint(0x1F53A),//实心上箭头
			Emojicon.fromCodePoint(0x1F532),
			Emojicon.fromCodePoint(0x1F533),
			Emojicon.fromChar('\u26AB'),//black circle
            Emojicon.fromChar('\u26AA'),//white circle
			Emojicon.fromCodePoint(0x1F534),//red circle
			Emojicon.fromCodePoint(0x1F535),//blue circle
            Emojicon.fromCodePoint(0x1F53B),
            Emojicon.fromChar('\u2B1C'),//大白方块
			Emojicon.fromChar('\u2B1B'),
            Emojicon.fromCodePoint(0x1F536),//橙钻石
            Emojicon.fromCodePoint(0x1F537),
            Emojicon.fromCodePoint(0x1F538),//橙菱形
			Emojicon.fromCodePoint(0x1F539),//菱形

    };
}
