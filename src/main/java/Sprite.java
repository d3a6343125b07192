/*
 * Wraps an Image with its width, height and flag bits packed into one int. A sprite comes from an
 * existing image, from encoded image bytes, or from a copied rectangle of another sprite. It can
 * be drawn whole, transformed, or as a region starting at the top edge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Sprite {

	/**
	 * Bits 0 to 11 hold width, bits 12 to 23 height, and bits 24 and up flags; a 100 by 50 image
	 * packs to 100 | 50 << 12 = 204900. Sizes above 4095 spill into the neighbouring field.
	 */
	private int packedSize;
	public Image image;

	public final int width() {
		return this.packedSize & 4095;
	}

	public final int height() {
		return (this.packedSize & 16773120) >>> 12;
	}

	private void packSize(int width, int height) {
		this.packedSize = width | height << 12;
	}

	private void setFlagBit(int bit) {
		this.packedSize |= 1 << bit + 24;
	}

	protected Sprite() {
	}

	protected Sprite(Image img) {
		this.image = img;
		this.packSize(img.getWidth(), img.getHeight());
		this.setFlagBit(0);
	}

	protected Sprite(byte[] data) {
		this.loadImage(data, 0);
	}

	 protected Sprite(Sprite source, int x, int y, int width, int height) {
		this.packSize(width, height);
		this.setFlagBit(0);
		int[] pixels = new int[width * height];
		source.image.getRGB(pixels, 0, this.width(), x, y, width, height);
		this.image = Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * Decodes only when no image exists yet, so later calls just set the flag bit.
	 */
	public final void loadImage(byte[] data, int flag) {
		if(this.image == null) {
			this.image = Image.createImage(data, 0, data.length);
			this.packSize(this.image.getWidth(), this.image.getHeight());
		}
		this.setFlagBit(flag);
	}

	public final void draw(Graphics graphics, int x, int y) {
		this.drawFrame(graphics, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}

	public final void drawFrame(Graphics graphics, int x, int y, int anchor, int transform) {
		if(transform != 0) {
			graphics.drawRegion(this.image, 0, 0, this.width(), this.height(), transform, x, y, anchor);
		} else {
			graphics.drawImage(this.image, x, y, anchor);
		}
	}

	public final void drawRegion(Graphics graphics, int srcX, int width, int height, int x, int y) {
		graphics.drawRegion(this.image, srcX, 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
