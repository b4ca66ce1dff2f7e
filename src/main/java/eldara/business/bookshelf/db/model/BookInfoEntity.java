/*
 * Carries one book_info row as a mutable bean of twenty fields, filled either through the setters
 * or through the all-fields constructor. The bean does no parsing or validation. Prices stay as
 * strings, page counts and flags stay as unchecked ints, and each getter returns exactly what was
 * last set.
 */
package eldara.business.bookshelf.db.model;

import java.io.Serializable;

/**
 * Book information, one row per docId in book_info. readImg is the big cover (column cover_img).
 */
public class BookInfoEntity implements Serializable {
    /**
     * A boxed Long, so it can be null. The other fields keep docId as the row's identity.
     */
    private Long id;
    private String docId;
    private String bookName;
    private String coverSmall;
    private String readImg;
    private String bookPath;
    private String header;
    /**
     * An int rather than a boolean, so values other than 0 and 1 are stored without complaint.
     */
    private int canReadWhole;
    /**
     * Nothing here ties freePage to totalPage. Both are plain ints that default to 0, so a book
     * built empty reports zero pages of either kind.
     */
    private int freePage;
    private int totalPage;
    private int publishType;
    private String isbn;
    private String author;
    /**
     * Both prices are kept as text, so no rounding or number parsing happens here, and an empty or
     * null price passes through as is.
     */
    private String originalPrice;
    private String currentPrice;
    private String summary;
    private String publisher;
    private String copyright;
    private String regTag;
    private String regReason;

    public BookInfoEntity() {
    }

    /**
     * Fourteen of the twenty parameters are Strings placed by position, so swapping two of them
     * compiles silently. Follow the exact parameter order.
     */
    public BookInfoEntity(Long id, String docId, String bookName, String coverSmall, String readImg, String bookPath, String header, int canReadWhole, int freePage, int totalPage, int publishType, String isbn, String author, String originalPrice, String currentPrice, String summary, String publisher, String copyright, String regTag, String regReason) {
        this.id = id;
        this.docId = docId;
        this.bookName = bookName;
        this.coverSmall = coverSmall;
        this.readImg = readImg;
        this.bookPath = bookPath;
        this.header = header;
        this.canReadWhole = canReadWhole;
        this.freePage = freePage;
        this.totalPage = totalPage;
        this.publishType = publishType;
        this.isbn = isbn;
        this.author = author;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.summary = summary;
        this.publisher = publisher;
        this.copyright = copyright;
        this.regTag = regTag;
        this.regReason = regReason;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverSmall() {
        return coverSmall;
    }

    public void setCoverSmall(String coverSmall) {
        this.coverSmall = coverSmall;
    }

    public String getReadImg() {
        return readImg;
    }

    public void setReadImg(String readImg) {
        this.readImg = readImg;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getCanReadWhole() {
        return canReadWhole;
    }

    public void setCanReadWhole(int canReadWhole) {
        this.canReadWhole = canReadWhole;
    }

    public int getFreePage() {
        return freePage;
    }

    public void setFreePage(int freePage) {
        this.freePage = freePage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPublishType() {
        return publishType;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getRegTag() {
        return regTag;
    }

    /**
     * regTag and regReason are set independently, and the bean does not keep the two consistent.
     */
    public void setRegTag(String regTag) {
        this.regTag = regTag;
    }

    public String getRegReason() {
        return regReason;
    }

    public void setRegReason(String regReason) {
        this.regReason = regReason;
    }
}
