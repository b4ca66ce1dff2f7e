/*
 * Describes the bookdesk/fetch reply for a JSON parser through fastjson's @JSONField names.
 * BaseModel is typed with the nested BookDeskList, so the reply's data object maps onto a
 * BookDeskList, whose book_info array maps onto a list of BookDeskDetail. Each snake_case key is
 * bound to a field of a different name, so renaming a Java field is safe, but changing a name
 * attribute breaks the mapping. Every class here is Serializable, so a parsed reply can be passed
 * on whole.
 */
package eldara.business.bookshelf.db.util.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import service.net.model.BaseModel;

/**
 * Reply of bookdesk/fetch: one page of the user's server desk (data.book_info) and the number of
 * pages (data.page_num). Status code 3 means there is nothing (more) to sync.
 */
public class BookDeskData extends BaseModel<BookDeskData.BookDeskList> implements Serializable {

    /**
     * Static, so it can be created without a surrounding BookDeskData instance, which a parser
     * needs when it builds the data object on its own.
     */
    public static class BookDeskList implements Serializable {
        /**
         * Stays null when the reply has no book_info key, so check it before iterating.
         */
        @JSONField(name = "book_info")
        private List<BookDeskDetail> detailList;
        /**
         * Defaults to 0 when page_num is absent. A loop bounded by it then fetches no further
         * pages.
         */
        @JSONField(name = "page_num")
        private int pageNum;

        public List<BookDeskDetail> getDetailList() {
            return detailList;
        }

        public void setDetailList(List<BookDeskDetail> detailList) {
            this.detailList = detailList;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /**
         * One server desk book with its state (1, 2 or 3 as in book_desk), times in ms and the
         * reading progress.
         */
        public static class BookDeskDetail implements Serializable {
            /**
             * The key that matches a server book against the local book_desk and book_info rows,
             * which also key on docId.
             */
            @JSONField(name = "doc_id")
            private String docId;
            @JSONField(name = "book_title")
            private String bookName;
            @JSONField(name = "small_cover_url")
            private String smallCoverUrl;
            /**
             * The big_cover_url value lands in a field named readUrl. This is the same naming as
             * BookInfoEntity.readImg and BookDeskWrapper.readUrl.
             */
            @JSONField(name = "big_cover_url")
            private String readUrl;
            @JSONField(name = "summary")
            private String summary;
            @JSONField(name = "author")
            private String author;
            /**
             * read_schedule is parsed as a double and held without any range check.
             */
            @JSONField(name = "read_schedule")
            private double progress;
            @JSONField(name = "read_time")
            private long readTime;
            @JSONField(name = "read_position")
            private String readPosition;
            /**
             * progress_type is mapped to readType, the same name BookDeskWrapper uses.
             */
            @JSONField(name = "progress_type")
            private int readType;
            @JSONField(name = "create_time")
            private long createTime;
            @JSONField(name = "folder_id")
            private String folderId;
            @JSONField(name = "book_version")
            private int bookVersion;
            @JSONField(name = "modify_time")
            private long modifyTime;
            /**
             * The JSON key is status, but the local row calls it state. It defaults to 0 when
             * absent, which is outside the three known states.
             */
            @JSONField(name = "status")
            private int status;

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

            public String getSmallCoverUrl() {
                return smallCoverUrl;
            }

            public void setSmallCoverUrl(String smallCoverUrl) {
                this.smallCoverUrl = smallCoverUrl;
            }

            /**
             * Returns the big cover URL, not a reading address, despite the name.
             */
            public String getReadUrl() {
                return readUrl;
            }

            public void setReadUrl(String readUrl) {
                this.readUrl = readUrl;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public double getProgress() {
                return progress;
            }

            public void setProgress(double progress) {
                this.progress = progress;
            }

            public long getReadTime() {
                return readTime;
            }

            public void setReadTime(long readTime) {
                this.readTime = readTime;
            }

            public String getReadPosition() {
                return readPosition;
            }

            public void setReadPosition(String readPosition) {
                this.readPosition = readPosition;
            }

            public int getReadType() {
                return readType;
            }

            public void setReadType(int readType) {
                this.readType = readType;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getFolderId() {
                return folderId;
            }

            public void setFolderId(String folderId) {
                this.folderId = folderId;
            }

            public int getBookVersion() {
                return bookVersion;
            }

            public void setBookVersion(int bookVersion) {
                this.bookVersion = bookVersion;
            }

            public long getModifyTime() {
                return modifyTime;
            }

            public void setModifyTime(long modifyTime) {
                this.modifyTime = modifyTime;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Stored as given. Mapping it onto BookDeskEntity.state is left to the caller.
             */
            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
