/*
 * Abstract base for laid-out blocks on a page: it holds the block's page coordinates, size,
 * painter, redraw flag and parent block.
 */
package reader.txt.model.typesetting;

import reader.txt.model.style.BDBookStylePainter;

public abstract class BdBlock {

	public float x;//所在Page中的x坐标
	public float y;//所在Page中的y坐标
	public float width;
	public float height;
	protected BDBookStylePainter painter;
	protected boolean dirty=false;//是否要重新绘制;
	protected BdBlock parent;

	public BdBlock(BdBlock parent){
		this.parent=parent;
	}


}
