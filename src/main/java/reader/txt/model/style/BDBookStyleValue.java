/*
 * A style measurement: a float paired with a unit, which toString joins with no space, so 1.5 in
 * EM prints 1.5EM.
 */
package reader.txt.model.style;

/**
 * Desc: 排版表值
 */
public class BDBookStyleValue {

    public enum BDBookStyleUnit{
        PX,
        EM,
        TM,
        DP,
        SP
    }

    // 表值
    public float value;
    // 表值单位
    public BDBookStyleUnit unit;

    @Override
    public String toString() {
        StringBuffer desc = new StringBuffer();
        desc.append(String.valueOf(value));
        desc.append(unit);
        return desc.toString();
    }

}
