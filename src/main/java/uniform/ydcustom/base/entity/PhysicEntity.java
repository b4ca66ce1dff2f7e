/*
 * One laid-out page of a document: docId, page number, content length and a SparseArray of
 * ParagraphEntity keyed by paragraph number. Paragraphs go in through addParagraphEntity, and
 * contentLength must be set before slicing, since paragraphs ending past it are rejected. The
 * getParagraphEntity overloads return a trimmed clone for a slice or look a paragraph up by
 * firstLevelNo. filterParagraphNum and getPhysicoffset2Paragraphoffset map a page offset to its
 * paragraph key and to an offset inside that paragraph.
 */
package uniform.ydcustom.base.entity;

import android.util.SparseArray;

import java.io.Serializable;

public class PhysicEntity implements Serializable {
	private static final long serialVersionUID = -6794347429577245581L;
	public static final String TAG = PhysicEntity.class.getSimpleName();

    // physic entity info
    public String docId;
    public int pageNum;// 当前页面数
    public int contentLength;// 排压内容的长度
    public SparseArray<ParagraphEntity> paragraphEntityArray = new SparseArray<ParagraphEntity>();

    public PhysicEntity(String docId, int pageNum) {

        this.docId = docId;
        this.pageNum = pageNum;
    }
    
    public int getPageNum() {
        return pageNum;
    }
    
    public void setContentLength(int contentLength) {

        this.contentLength = contentLength;
    }
    
    public void addParagraphEntity(int paragraphNo, ParagraphEntity paragraph) {

        // SparseArray.put replaces any paragraph already stored under the same number.
        paragraphEntityArray.put(paragraphNo, paragraph);
    }
    
    /**
     * Works on a clone so trimming never alters the stored paragraph; the index must be a stored
     * key, since a missing one makes clone run on null. Returns null when the paragraph ends past
     * contentLength. Example: start 100, end 110, indexOffsets 105: with isContentEquelMax content
     * keeps characters 0..5, without it keeps 5..10 and brType becomes BR_NO.
     */
    public synchronized ParagraphEntity getParagraphEntity(int burstSectionIndex, int indexOffsets, boolean isContentEquelMax) {
        ParagraphEntity paragraph = paragraphEntityArray.get(burstSectionIndex).clone();
        if (paragraph.end > contentLength) {
            paragraph = null;
        } else { // start 与 end 相等时不切分内容
            if (paragraph.start != paragraph.end) {
                
                if (isContentEquelMax) {
                    paragraph.content = paragraph.content.substring(0, indexOffsets - paragraph.start + 1);
                } else {
                    if (indexOffsets != paragraph.start) {
                        paragraph.brType = ParagraphEntity.BR_NO;
                    }
                    // A substring range outside the content throws, which is caught here and
                    // leaves the clone's content whole.
                    try{
                   	 paragraph.content = paragraph.content.substring(indexOffsets - paragraph.start, paragraph.end - paragraph.start + 1);
                   }catch(Exception e){
                   	
                   }
                    
                }
            }
        }
        return paragraph;
    }
    
    /**
     * Linear scan returning the stored paragraph itself, not a clone, for the first matching
     * firstLevelNo; with no match it returns the entry under key 0, which is null if that key was
     * never added.
     */
    public synchronized ParagraphEntity getParagraphEntity(int firstLeverIndex) {
        int j = 0;
        for (j = 0; j < paragraphEntityArray.size(); j++) {
            if (paragraphEntityArray.valueAt(j).firstLevelNo == firstLeverIndex) {
                return paragraphEntityArray.valueAt(j);
            }
        }
        return paragraphEntityArray.get(0);
    }
    
    /*
     * offset 偏移值
     */
    public int filterParagraphNum(int offset) {

        for (int j = 0; j < paragraphEntityArray.size(); j++) {
            int uOffserParaNum = paragraphEntityArray.keyAt(j);
            ParagraphEntity ep = paragraphEntityArray.get(uOffserParaNum);
            if (offset <= ep.end && offset >= ep.start) {
                return uOffserParaNum;
            }
        }
        return -1;
    }
    
    // 实体型物理偏移转换为语义型物理偏移
    public int getPhysicoffset2Paragraphoffset(int oOffset) {

        // Offset relative to the containing paragraph's start, e.g. paragraph 10..19 and oOffset
        // 15 give 5; returns 0 when pageNum is negative or nothing is stored under the key found,
        // as when it is -1.
        int nParagraphNum = filterParagraphNum(oOffset);
        if(pageNum < 0){
            return 0;
        }
        ParagraphEntity ep = paragraphEntityArray.get(nParagraphNum);
        if (null == ep) {
            return 0;
        }

        return oOffset - ep.start;

    }
}
