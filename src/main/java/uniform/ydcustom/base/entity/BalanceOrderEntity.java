/*
 * Serializable bean for a balance-order reply, with plain getters and setters. fastjson fills it
 * through the setter names, so keys such as trade_id, is_remain_pay and remain_msg match the
 * accessor names directly.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BalanceOrderEntity implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 10L;
    private String trade_id;
    private String url;
    private int status;
    private String msg;

    private String remain;

    //需要支付的现金
    private  String price;

    private int is_remain_pay;

    /**
     * The annotation binds JSON key filter_voucher to this camel-case field, unlike the other
     * fields, whose keys come from their snake_case accessor names.
     */
    @JSONField(name = "filter_voucher")
    private int filterVoucher;

    private String remain_msg;

    public int getFilterVoucher() {
        return filterVoucher;
    }

    public void setFilterVoucher(int filterVoucher) {
        this.filterVoucher = filterVoucher;
    }

    public void setTrade_id(String trade_id) {
        this.trade_id = trade_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIs_remain_pay(int is_remain_pay) {
        this.is_remain_pay = is_remain_pay;
    }

    public String getTrade_id() {
        return trade_id;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getRemain() {
        return remain;
    }

    public String getPrice() {
        return price;
    }

    public int getIs_remain_pay() {
        return is_remain_pay;
    }

    public String getRemain_msg() {
        return remain_msg;
    }

    /**
     * The parameter name differs from the field, but the property name comes from the setter, so
     * the key stays remain_msg.
     */
    public void setRemain_msg(String remainMsg) {
        remain_msg = remainMsg;
    }
}
