package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class BookEntity extends BaseEntity{

    @JSONField(name = "ebook_id")
    public String pmBookId;

    @JSONField(name = "title")
    public String pmBookName;

    @JSONField(name = "bookPath")
    public String pmBookPath;

    @JSONField(name = "author")
    public String pmBookAuthor;

    @JSONField(name = "bookOwnUid")
    public String pmBookOwnUid;

    /**
     * Stays 1 unless the JSON supplies own_type or a constructor overwrites it.
     */
    @JSONField(name = "own_type")
    public int pmBookPayStatus = 1;

    @JSONField(name = "free_page")
    public int pmBookFreePage;

    @JSONField(name="page")
    public int pmBookPage;

    @JSONField(name = "publish_type")
    public String pmBookPublishType;

    @JSONField(name = "book_read_percentage")
    public String pmBookReadPercentage = "0";

    @JSONField(name = "process")
    public String pmBookReadPosition;

    @JSONField(name = "finished_read")//用来判断图书是否读完
    public int finishRead;

    @JSONField(name = "book_version")
    public String pmNewestVersion = "";

    public String pmCurrentVersion;// 当前版本号

    @JSONField(name = "publisher")
    public String pmPublisher = "";

    @JSONField(name = "isbn")
    public String pmISBN = "";

    @JSONField(name = "copyright")
    public String pmCopyright = "";

    @JSONField(name = "sort_time")
    public long pmBookSortTime;

    @JSONField(name = "big_cover_url")
    public String pmCoverImageUrl;

    @JSONField(name = "show_price")//图书原价
    public String pmBookOrignalPrice = "0.00";

    @JSONField(name = "current_price")//图书现价
    public String pmBookCurrentPrice = "";

    @JSONField(name = "strategy_type")
    public int pmBookStrategyType = 0;

    @JSONField(name = "reg_tag")
    public String pmRegTag;

    @JSONField(name = "reg_reason")
    public String pmRegReason;

    @JSONField(name = "payTime")
    public long pmBookPayTime;

    @JSONField(name = "cover_url")
    public String pmBookSmallPic;

    @JSONField(name = "summary")
    public String pmBookSummary;

    @JSONField(name = "read_time")
    public long readTime;

    /**
     * Not annotated, so its JSON key is jsonOrder; it is empty by default and is printed by
     * convertToString.
     */
    public String jsonOrder = "";

    @JSONField(name = "has_paid")
    public boolean pmBookHasPaid = false;

    @JSONField(name = "inBookDesk")
    public boolean pmInBookDesk;

    @JSONField(name = "read_whole")
    public int pmCanReadWhole;//是否可以下载整本

    @JSONField(name = "eheader")
    public String pmHeader;

    /**
     * Not annotated, so it binds to the key pmParamFreePage, and no constructor sets it.
     */
    public String pmParamFreePage;

    /**
     * 图书的目录模型
     */
    public Object pmCatalogModel;

    /**
     * 图书类型
     */
    public int readType;

    /**
     * Boxed id that stays null after the no-arg constructor; the other two constructors set it.
     */
    public Long _id;
    public BookEntity() {
	}

    public BookEntity(Long id){
        this._id = id;
    }

    /**
     * Boxed numeric arguments are unboxed into primitive fields, so passing null for pay time, pay
     * status, free page, page, sort time or finishRead throws NullPointerException. String
     * arguments replace the initializer defaults as given, null included; for example, a null
     * pmNewestVersion overwrites "". Fields outside this list, such as current price, summary and
     * jsonOrder, keep their initializers.
     */
    public BookEntity( Long _id, String pmBookId, String pmBookName, String pmBookPath,
                       String pmBookAuthor, Long pmBookPayTime, String pmBookOwnUid,
                       Integer pmBookPayStatus, Integer pmBookFreePage, Integer pmBookPage, String pmBookPublishType,
                       String pmBookReadPercentage, String pmBookReadPosition, String pmCurrentVersion,
                       String pmNewestVersion, String pmPublisher, String pmISBN, String pmCopyright,
                       Integer pmRecordVersion, Long pmBookSortTime, String pmBookOrignalPrice,
                       Integer finishRead, String pmCoverImageUrl, int pmBookStrategyType, String pmRegTag, String pmRegReason) {
        super();
        this._id = _id;
        this.pmBookId = pmBookId;
        this.pmBookPath = pmBookPath;
        this.pmBookName = pmBookName;
        this.pmBookAuthor = pmBookAuthor;
        this.pmBookPayTime = pmBookPayTime;
        this.pmBookOwnUid = pmBookOwnUid;
        this.pmBookPayStatus = pmBookPayStatus;
        this.pmBookFreePage = pmBookFreePage;
        this.pmBookPage = pmBookPage;
        this.pmBookPublishType = pmBookPublishType;
        this.pmBookReadPercentage = pmBookReadPercentage;
        this.pmBookReadPosition = pmBookReadPosition;
        this.pmCurrentVersion = pmCurrentVersion;
        this.pmNewestVersion = pmNewestVersion;
        this.pmPublisher = pmPublisher;
        this.pmISBN = pmISBN;
        this.pmCopyright = pmCopyright;
        this.pmBookSortTime = pmBookSortTime;
        this.pmBookOrignalPrice = pmBookOrignalPrice;
        this.finishRead = finishRead;
        this.pmCoverImageUrl = pmCoverImageUrl;
        this.pmBookStrategyType = pmBookStrategyType;
        this.pmRegTag = pmRegTag;
        this.pmRegReason = pmRegReason;
    }

    /**
     * Ignores this object's state and returns a fresh instance decoded by fastjson. For example,
     * {"ebook_id":"42","title":"T"} gives pmBookId "42", pmBookName "T" and the default values
     * everywhere else.
     */
    public BookEntity parse(String text) {
        return JSON.parseObject(text, BookEntity.class);
    }

    public String getBookCoverUrl(){
        return pmCoverImageUrl;
    }

    /**
     * Null fields print as the text "null", and only a subset of fields appears; for example, the
     * cover URL, current price, summary and _id are left out. If building the text throws, the
     * stack trace is printed and the empty initial string is returned.
     */
    public String convertToString(){
        String bookinfo = "";
        try {
            bookinfo = "BookId : "+ pmBookId
                    +",BookName : "+pmBookName
                    +",BookPath : "+ pmBookPath
                    +",BookAuthor: "+ pmBookAuthor
                    +",BookOwnUid : "+ pmBookOwnUid
                    +",BookPayStatus : "+ pmBookPayStatus
                    +",BookFreePage : "+ pmBookFreePage
                    +",BookPage : "+ pmBookPage
                    +",BookPublishType : "+ pmBookPublishType
                    +",BookReadPercentage : "+ pmBookReadPercentage
                    +",BookReadPosition : "+pmBookReadPosition
                    +", CurrentVersion : "+ pmCurrentVersion
                    +",NewestVersion : "+pmNewestVersion
                    +",Publisher  : "+ pmPublisher
                    +",ISBN  : "+ pmISBN
                    +",Copyright  : "+ pmCopyright
                    +",BookSortTime  : "+ pmBookSortTime
                    +",BookOrignalPrice  : "+ pmBookOrignalPrice
                    +",finishRead  : "+ finishRead
                    +",jsonOrder  : "+ jsonOrder
                    +",regTag : "+pmRegTag
                    +",regReason : "+pmRegReason;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bookinfo;
    }
}
