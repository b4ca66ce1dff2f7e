/*
 * Holds one book-giveaway activity. Most fields are filled by fastjson from the snake_case keys
 * named in @JSONField. The unannotated fields userID, actionMd5, isSingleBook, actionType,
 * mNewUserType and mNewUserFromBanner keep their Java names or are set by the caller.
 * parseNewPresentBookItemEntity copies the fields shared with a NewPresentBookItemEntity onto this
 * object and returns it, so one instance can be filled from either JSON or an item.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠阅活动实体
 */
public class PresentBookActionEntity extends BaseEntity {

	/**
	 * Empty constructor that leaves every field at its declared default.
	 */
	public PresentBookActionEntity() {
	}

	/**
	 * Builds a record that only knows its local row id, with everything else at defaults.
	 */
	public PresentBookActionEntity(Long _id) {
		this._id = _id;
	}

	/**
	 * Builds a record keyed by row id, user and activity, with all activity data still at
	 * defaults.
	 */
	public PresentBookActionEntity(Long _id, String userID, String actionMd5) {
		this._id = _id;
		this.userID = userID;
		this.actionMd5 = actionMd5;
	}

	public Long _id;
	/**
	 * 用户id  匿名用户为auuid ，登录用户userid
	 */
	public String userID;

	/**
	 * 活动id判断是否显示过弹窗和领取过赠阅书
	 */
	public String actionMd5;

	/**
	 * Boxed Boolean starting at false, so it is non-null unless a caller assigns null.
	 */
	public Boolean isSingleBook = false;

	/**
	 * alert 弹窗领取、banner 直接领取,setting 设置界面去购买
	 */
	public String actionType = null;

    /**
     * 是新用户的范围（新用户送书是一个名称，区别于其他活动赠书）
     * 1 3天 2 7天 3 10天 4 30天 5 新用户所有区间
     */
	public int mNewUserType = 0;

    /**
     * 是否从首页新用户送书按钮中获取用户信息
     */
	public boolean mNewUserFromBanner = false;

	/**
	 * The annotation stands before the doc comment but still binds to this field, and the same
	 * order repeats on the fields below.
	 */
	@JSONField(name = "huodong_type")
	/**
	 * 活动类型
	 */
	public int huodongType = 0;

	@JSONField(name = "route_message")
	/**
	 * 提示文字信息
	 */
	public String routeMsg;

	@JSONField(name = "link_url")
	/**
	 * 赠送书籍的活动链接(全在接口返回的，不用拼接)
	 */
	public String linkUrl = null;

	@JSONField(name = "share_count")
	/**
	 * 分享累计
	 */
	public int mShareCount;

	@JSONField(name = "huodong_fr")
	/**
	 * 活动上线平台 :5 阅读器个人中心，6 web个人中心vip ，7 web个人中心非vip ，8 web阅读页，9 web侧边栏,10手机活动banner
	 */
	public String huodongFr = null;

	@JSONField(name = "huodong_fr_name")
	/**
	 * 活动来源平台名字 ：阅读器个人中心，6 web个人中心vip ，7 web个人中心非vip ，8 web阅读页，9 web侧边栏,10手机活动banner
	 */
	public String huodongFrName = null;

	@JSONField(name = "huodong_id")
	/**
	 * 活动id -- 每期活动都会赋一个独立的  长度10
	 */
	public String huodongId = null;

	@JSONField(name = "task_user_id")
	/**
	 * 任务关系id：用户领取任务的时候由服务端生成的一个id
	 */
	public String taskID = null;

	@JSONField(name = "user_type")
	/**
	 * 用户类型：1 vip 2 非vip
	 */
	public String userType = null;

	@JSONField(name = "build_dir")
	/**
	 * 是否自动建立目录
	 */
	public boolean buildDir = false;

	/**
	 * Defaults to a single space rather than null, so when dir_name is absent from the JSON the
	 * field is still non-null and non-empty.
	 */
	@JSONField(name = "dir_name")
	/**
	 * 存到目录的名称，如果是空或者没传，默认活动
	 */
	public String dirName = " ";

	/**
	 * Stays 0 when start_time is absent from the JSON, and end_time below behaves the same way.
	 */
	@JSONField(name = "start_time")
	public long startTime;

	@JSONField(name = "end_time")
	public long endTime;

	@JSONField(name = "show_window")
	/**
	 * 是否显示弹窗 true = 显示 false = 不显示，前端自行判断是否显示过弹窗 0=不显示 1=显示
	 */
	public boolean showWindow = false;

	@JSONField(name = "show_txt")
	/**
	 * 弹窗显示文字 1 字数不多于15个 2.判断是否领取的文字需要全角句号
	 */
	public String showTxt = null;

	@JSONField(name = "btn_suc_txt")
	/**
	 * 弹窗按钮文字 例如:弹窗领取
	 */
	public String btnSucTxt = null;

	@JSONField(name = "share_txt")
	public String shareTxt = null;

	@JSONField(name = "btn_cancel_txt")
	/**
	 * 取消弹窗文字 例如: 取消
	 */
	public String btnCancelTxt = null;

	@JSONField(name = "btn_suc_txt_v3")
	/**
	 * 改版弹窗按钮文字 例如:弹窗领取
	 */
	public String btnSucTxtV3 = null;

	@JSONField(name = "show_txt_v3")
	/**
	 * 改版弹窗领取文字 例如:您获得了《这是一个小程序的书名》连领限免书
	 */
	public String showTxtV3 = null;

	@JSONField(name = "book_docid")
	/**
	 * 赠送的书籍doc_id
	 */
	public ArrayList<String> bookDocId = null;

	@JSONField(name = "huodong_sign")
	/**
	 * 活动签名
	 */
	public String huodongSign = null;

	@JSONField(name = "sign")
	/**
	 * 数据签名
	 */
	public String sign = null;

	@JSONField(name = "from_h5")
	/**
	 * 1:手机h5领取;2:pc领取;3:不限
	 */
	public int fromH5 = 0;

	@JSONField(name = "status")
	/**
	 * status=0 领取可以，=1 领取教育大礼包 领取过
	 */
	public int status = 0;

	@JSONField(name = "share_url")
	public String mNewShareBookUrl = null;

	@JSONField(name = "cover_url")
	public String coverUrl = null;

	@JSONField(name = "cover_url_v3")
	public String coverUrlV3 = null;

	@JSONField(name = "send_book_v3")
	public List<NewPresentBookItemEntity> mNewSendBookList;

	@JSONField(name = "title")
	public String mBookTitle = null;

	/**
	 * Overwrites this object's activity, popup, book and status fields with those of the given
	 * item and returns this for chaining. A null argument throws NullPointerException at the first
	 * read. routeMsg, the v3 text and cover fields, mNewShareBookUrl, mNewSendBookList and the
	 * unannotated local fields are not touched, so they keep whatever values they held before the
	 * call.
	 */
	public PresentBookActionEntity parseNewPresentBookItemEntity(NewPresentBookItemEntity newPresentBookItemEntity) {
		this.huodongType = newPresentBookItemEntity.huodongType;
		this.linkUrl = newPresentBookItemEntity.linkUrl;
		this.huodongFr = newPresentBookItemEntity.huodongFr;
		this.huodongFrName = newPresentBookItemEntity.huodongFrName;
		this.huodongId = newPresentBookItemEntity.huodongId;
		this.taskID = newPresentBookItemEntity.taskID;
		this.userType = newPresentBookItemEntity.userType;
		this.buildDir = newPresentBookItemEntity.buildDir;
		this.dirName = newPresentBookItemEntity.dirName;
		this.startTime = newPresentBookItemEntity.startTime;
		this.endTime = newPresentBookItemEntity.endTime;

		// 活动弹窗
		this.showWindow = newPresentBookItemEntity.showWindow;
		this.showTxt = newPresentBookItemEntity.showTxt;
		this.btnSucTxt = newPresentBookItemEntity.btnSucTxt;
		this.shareTxt = newPresentBookItemEntity.shareTxt;
		this.btnCancelTxt = newPresentBookItemEntity.btnCancelTxt;
		// Assigns the item's list reference, so both objects share one list and a change made
		// through either one is seen by the other.
		this.bookDocId = newPresentBookItemEntity.bookDocId;
		this.huodongSign = newPresentBookItemEntity.huodongSign;
		this.sign = newPresentBookItemEntity.sign;
		this.fromH5 = newPresentBookItemEntity.fromH5;
		this.status = newPresentBookItemEntity.status;
		this.coverUrl = newPresentBookItemEntity.coverUrl;
		this.mBookTitle = newPresentBookItemEntity.mBookTitle;
		this.mShareCount = newPresentBookItemEntity.mShareCount;

		return this;
	}
}
