/*
 * Full-screen menu canvas that draws a title bar, a welcome line based on AdCache.readLogin, an
 * optional logo and a list of MenuCommand rows. The chosen row is handed to an Activation's select
 * method. The unselected rows are rendered once into a cached off-screen image, rebuilt only when
 * the canvas width changes. paint draws that image and then redraws the selected row on top in
 * highlight colours. Key presses move selectedIndex, or scroll by one row through scrollY when the
 * next row would leave the visible band; scrollY stays zero or negative.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {


	/**
	 * Returns null when the resource cannot be loaded; every use of the loaded images skips
	 * drawing in that case.
	 */
	private static Image loadImage(String resourceName) {
		try {
			return Image.createImage(resourceName);
		} catch (Exception ignored) {
			return null;
		}
	}

	private final Image logoImage;
	private Image listImage;

	private final Font font;
	private final Font smallFont; // for the welcome message
	private final int normalText;
	private final int selectedText;
	private final int selectedBackground;
	private final int selectedBorder;
	private final int fontHeight;
	private final int rowHeight;
	private final int originY;
	private final Activation callback;
	private final MenuCommand[] items;

	private Image iconImage;
	private int iconSize;

	private int selectedIndex;
	private int scrollY;
	private Image titleImage;
	

	public MenuCanvas(Activation callback, MenuCommand[] items) {
		this.setTitle("Game Menu");
		this.setFullScreenMode(true);
		this.callback = callback;
		this.smallFont = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.items = items;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
		this.fontHeight = this.font.getHeight();
		this.originY = 0;
		this.normalText = 0x499BD5;
		this.selectedText = 0x499BD5;
		this.selectedBackground = 0x0E283A;
		this.selectedBorder = 0x323232;
		this.logoImage = loadImage("/hovr/hovr.png");
		// the icon image is a horizontal strip of square icons
		this.iconImage = loadImage("/hovr/icon.png");
		// Without the icon strip iconSize stays 0, so rows are sized to the font alone.
		if (this.iconImage != null) { this.iconSize = this.iconImage.getHeight(); }

		int internalHeight = ((this.fontHeight > this.iconSize)? this.fontHeight : this.iconSize);
		// Row height is the taller of font and icon plus 2 pixels of padding above and below; a
		// font of 20 and an icon of 16 give 24.
		this.rowHeight = internalHeight + 2 + 2;
	}

	private void drawIcon(Graphics g, int iconIndex, int x, int y) {
		if (this.iconImage != null) {
			int prevX = g.getClipX();
			int prevY = g.getClipY();
			int prevW = g.getClipWidth();
			int prevH = g.getClipHeight();
			// Clips to one icon cell and shifts the strip left by iconIndex cells, so only that
			// icon shows; index 2 with size 16 draws the strip at x - 32. The previous clip is
			// restored afterwards so later drawing is not cut off.
			g.setClip(x, y, this.iconSize, this.iconSize);
			g.drawImage(this.iconImage, x - iconIndex * this.iconSize, y, Graphics.LEFT|Graphics.TOP);
			g.setClip(prevX, prevY, prevW, prevH);
		}
	}
	
	private Image getListImage() {
		int width = this.getWidth();
		// The cached rows use background and border colour 0 and normalText; only the selected row
		// is drawn differently, directly in paint.
		if (this.listImage == null || this.listImage.getWidth() != width) {
			// create cached list image
			this.listImage = Image.createImage(width, this.items.length * this.rowHeight);
			Graphics g = this.listImage.getGraphics();
			g.setFont(this.font);
			for (int i = 0; i < this.items.length; i++) {
				drawItem(this.items[i], g, width, i, 0, 0, 0, this.normalText);
			}
		}
		return this.listImage;
	}

	private void drawItem(MenuCommand item, Graphics g, int width, int i, int startY, int backgroundColor, int borderColor, int textColor) {
		int y = startY + this.rowHeight * i;
		g.setColor(backgroundColor);
		g.fillRect(0, y, width, this.rowHeight);
		g.setColor(borderColor);
		g.drawRect(0, y, width, this.rowHeight);
		// Icon 3 is used for any alt not matched below; icon 0 belongs to the title bar.
		int iconIndex = 3;
		String alt = item.getAlt();
		if ("cmd:start".equals(alt)) {
			iconIndex = 1;
		} else if ("cmd:login".equals(alt)) {
			iconIndex = 2;
		} else if ("cmd:help".equals(alt)) {
			iconIndex = 4;
		} else if ("cmd:community".equals(alt)) {
			iconIndex = 5;
		} else if ("cmd:exit".equals(alt)) {
			iconIndex = 6;
		}
		// Centres the icon vertically; a row of 24 with an icon of 16 puts it 4 pixels down.
		drawIcon(g, iconIndex, 5, y + (this.rowHeight-this.iconSize)/2);
		g.setColor(textColor);
		g.drawString(item.getLabel(), 10 + this.iconSize, y + (this.rowHeight - this.font.getHeight())/2, Graphics.LEFT|Graphics.TOP);
	}

	private Image getTitleImage() {
		if (this.getTitle() == null) {
			return null;
		}
		int width = this.getWidth();
		if (this.titleImage == null || this.titleImage.getWidth() != width) {
			int border = 3;
			// The bar is the taller of icon and font plus a 3-pixel border on each side, with a
			// darker line along its bottom edge.
			int internalHeight = ((this.iconSize > this.font.getHeight() )? this.iconSize : this.font.getHeight());
			int height = internalHeight + border + border;
			this.titleImage = Image.createImage(width, height);
			Graphics g = this.titleImage.getGraphics();
			g.setColor(0x282828);
			g.fillRect(0, 0, width, height);
			g.setColor(0x3B3B3B);
			g.drawLine(0, height -1, width, height -1);
			drawIcon(g, 0, 4, border);
			g.setFont(this.font);
			g.setColor(0xFF9905);
			g.drawString(this.getTitle(), 8 + this.iconSize, (height - this.font.getHeight())/2, Graphics.LEFT|Graphics.TOP);
		}
		return this.titleImage; 
	}
	
	protected final void paint(Graphics g) {
		int width = this.getWidth();
		

		
		int height = this.getHeight();
		Image title = null;
		int startY = 0;
		g.setColor(0);
		// Clears the whole canvas to black before anything else is drawn.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if ((title = getTitleImage()) != null) {
			g.drawImage(title, 0, 0, Graphics.LEFT|Graphics.TOP);
			startY = startY + title.getHeight();
			// Clips below the title so the scrolled content never paints over the title bar.
			g.setClip(0, title.getHeight(), width, this.getHeight() - title.getHeight());
		}
		// scrollY is zero or negative, so this moves the welcome line, logo and list up together,
		// while the title stays fixed.
		g.translate(0, this.scrollY);
		
		 String[] login = AdCache.readLogin();
         String username = null;
         // Only a three-element login result supplies a username; anything else shows
         // "Unregistered".
         if(login != null) {
           if(login.length == 3) 
             username = login[0];
         }
        
		g.setColor(this.normalText);
        g.setFont( this.smallFont);
    	String welcome = "Unregistered"; 
       	if(username != null) {
          welcome =  "Welcome " + username;
      	}
      	
		// Right-aligned with a 5-pixel margin, on the line just under the title.
		g.drawString(welcome, width - this.smallFont.stringWidth(welcome) - 5, startY, Graphics.LEFT|Graphics.TOP);
		
		Image logo = null;
		startY = startY + this.smallFont.getHeight();
		if ((logo = this.logoImage) != null) {
		
			g.drawImage(logo, (width - logo.getWidth())/2, startY, Graphics.LEFT|Graphics.TOP);
			startY = startY + logo.getHeight();
		}
		
		Image list = null;
		if ((list = this.getListImage()) != null) {
			g.drawImage(list, 0, startY, Graphics.LEFT|Graphics.TOP);

			g.setFont(this.font);
			// Redraws the selected row over the cached list at the same offset, in highlight
			// colours.
			drawItem(this.items[this.selectedIndex], g, width, this.selectedIndex, startY, this.selectedBackground, this.selectedBorder, this.selectedText);
		}
		
	}

	protected final void keyPressed(int keyCode) {
		// Game actions are checked first. Keys 8, 2 and 5 are consulted only when the key's action
		// is none of these five.
		switch (this.getGameAction(keyCode)) {
			case Canvas.DOWN :  
			case Canvas.RIGHT : moveDown(); return;
			case Canvas.UP :  
			case Canvas.LEFT : moveUp(); return;
			case Canvas.FIRE :  selectCurrent(); return;
		}
		switch (keyCode) {
			case Canvas.KEY_NUM8 : moveDown(); return;
			case Canvas.KEY_NUM2 : moveUp(); return;
			case Canvas.KEY_NUM5 : selectCurrent(); return;
		}
	}

	private final void selectCurrent() {
		MenuCommand item = this.items[this.selectedIndex];
		if (this.items != null) {
			this.callback.select(item);
		}
	}
	
	private final void moveDown() {
		// At the last row nothing happens. Otherwise the selection moves only if the next row is
		// inside the visible band. If it is not, the list scrolls up one row without changing the
		// selection, so a later press can select that row.
		if (this.selectedIndex +1 < this.items.length) {
			if (isRowVisible(this.selectedIndex +1)) {
				this.selectedIndex++;
			} else {
				this.scrollY = this.scrollY - this.rowHeight;
			}
			this.repaint();
		}
	}
	
	private final void moveUp() {
		if (this.selectedIndex -1 >= 0) {
			if (isRowVisible(this.selectedIndex -1)) {
				this.selectedIndex--;
			} else {
				// Scrolling back is clamped at 0, the unscrolled position.
				this.scrollY = this.scrollY + this.rowHeight;
				if (this.scrollY > 0) {
					this.scrollY = 0;
				}
			}
			
		} else {
			// At the first row a press still scrolls back toward 0, revealing the logo and welcome
			// line.
			this.scrollY = this.scrollY + this.rowHeight;
			if (this.scrollY > 0) {
				this.scrollY = 0;
			}
		}
		this.repaint();
	}
	
	private boolean isRowVisible(int i) {
		// Rebuilds the same vertical layout as paint: scroll offset, welcome line, title, logo,
		// then the rows.
		int startY = this.scrollY + this.smallFont.getHeight();
		Image title = null;
		if ((title = this.getTitleImage()) != null) {
			startY = startY + title.getHeight();
		}
		if (this.logoImage != null) {
			startY = startY + this.logoImage.getHeight();
		}
		int rowY = startY + (i * this.rowHeight);
		// A row counts as visible only if its top is at least one row height down and two row
		// heights of space remain below it. With a screen of 320 and rows of 24, rowY must lie
		// between 24 and 272.
		if (rowY < this.rowHeight) {
			return false;
		}
		if ((rowY + (this.rowHeight << 1) > this.getHeight())) {
			return false;
		}
		return true;
	}
	
	protected final void showNotify() {
		// Reasserts full-screen mode each time the canvas is shown.
		this.setFullScreenMode(true);
	}

}
