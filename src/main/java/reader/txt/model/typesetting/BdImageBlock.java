/*
 * Image block that records its page position, size, painter and book entity, and keeps a highlight
 * flag that callers set afterwards.
 */
package reader.txt.model.typesetting;

import reader.txt.model.style.BDBookStylePainter;

import uniform.ydcustom.base.entity.BookEntity;

public class BdImageBlock extends BdBlock {

	private BookEntity entity;
	public float scale;
	private boolean scaleEnabled = true;// 高度小于14时强制为false
	private boolean highlighted;

	public BdImageBlock(BdBlock parent, float x, float y, float width,
						float height, BDBookStylePainter painter, boolean scaleEnabled, BookEntity entity) {
		super(parent);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.painter = painter;
		// A height under 14 forces scaling off whatever the argument says. For example, a height
		// of 13.5 gives false, while a height of 14 keeps the value passed in.
		if (this.height < 14){
			this.scaleEnabled = false;
		}else {
			this.scaleEnabled = scaleEnabled;
		}
		this.entity = entity;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
