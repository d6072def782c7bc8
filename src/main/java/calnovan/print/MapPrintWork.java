package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnShape;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.OffScreen;
import calnovan.view.style.Style;
import calnovan.view.style.TextStyle;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class MapPrintWork implements Printable
{
	PrintMapView viewPane;

	/**
	 * 기본 생성자
	 * @param view 출력 지도 뷰
	 */
	public MapPrintWork(PrintMapView view)
	{
		this.viewPane = view;
	}

	/**
	 * 첫 페이지만 출력한다.
	 */
	public int print(Graphics graphics, PageFormat pageFormat,
			int pageIndex) throws PrinterException
	{
		// Only page 0 exists, so the print job always ends after one page.
		if (pageIndex == 0)
		{
			Graphics2D g2 = (Graphics2D) graphics;
			OffScreen.onHighQuality(g2);
			// Moves to the printable area's origin; undone below so the caller's transform is
			// unchanged.
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			printPage(g2);
			viewPane.setGuideText("데이터 생성중 입니다.");
			g2.translate(-pageFormat.getImageableX(), -pageFormat.getImageableY());
			return Printable.PAGE_EXISTS;
		}

		return Printable.NO_SUCH_PAGE;
	}	

	/**
	 * 지도, 인덱스 지도, 문서 객체를 차례로 출력한다.
	 */
	private void printPage(Graphics2D g2)
	{
		try
		{
			// 맵뷰 문서 작업(출력용 축척으로 출력 후 원래 축척 복원)
			ScaleCtrl orgCtrl = viewPane.getScaleCtrl();
			ScaleCtrl prtCtrl = viewPane.getDocMapPrintScaleCtrl();
			// The map is drawn with the print scale control; the original is put back before the
			// index map and documents are printed.
			viewPane.setScaleCtrl(prtCtrl);
			printMap(g2);
			viewPane.setScaleCtrl(orgCtrl);
			
			// 맵뷰 인덱스 문서 작업
			printIndex(g2);
			
			// 일반문서객체 출력 리스트 작업
			DocObject[] docs = viewPane.getFormDefine().getDocObjects();
			for (DocObject obj : docs)
			{
				// 일반 문서 개체 출력
				obj.print(g2, viewPane.getDocCtrl());
			}
		}
		catch (Exception e)
		{
			// Any failure skips the rest of the page, yet print still reports the page as
			// existing.
			Debug.debug(IOUtil.getStackTrace(e));
		}
	}

	/**
	 * 인덱스 지도를 출력한다.
	 * 
	 * @param g2
	 */
	private synchronized void printIndex(Graphics2D g2)
	{
		// 인덱스 사각 이미지 타입 얻기
		DocIndexView docIndexView = viewPane.getDocIndexView();
		if (docIndexView == null)
			return;
		
		// Without both an index view and an index layer no index map is printed.
		if(viewPane.getIndexLayer() == null)
			return;

		// 문서 화면 제어 객체 얻기
		DocCtrl docCtrl = viewPane.getDocCtrl();
		
		// 문서에 설정한 실제 렌더링될 제한 영역 화면 좌표
		Rectangle rec = docIndexView.getPrtBounds(docCtrl);

		// 기존 클리핑 영역 백업(그리기 종료후 다시 복원하기 위해서)
		Rectangle clip = g2.getClipBounds();

		// 새로운 클리핑 제한 영역 지정(영역을 초과하는 영역은 그려지지 않기 위함)
		g2.setClip(rec);

		// 기존 원점 이동(문서안에서 상대적으로 위치가 변한다.)
		g2.translate(rec.x, rec.y);
		
		// 인덱스 레이어 렌더링
		ScaleCtrl ctrl = viewPane.getDocIndexPrintScaleCtrl();
		MapLayer idxLayer = viewPane.getIndexLayer();
		idxLayer.setScaleCtrl(ctrl);
		idxLayer.printLayer(g2);
		
		// 현재 지도 영역 표시
		viewPane.drawIndexExtent(g2, ctrl, viewPane.getScaleCtrl().getWorldExtent(), rec.width, rec.height);
		
		// 이동했던 원점 원복
		g2.translate(-rec.x, -rec.y);

		// 창 클리핑 영역 원복
		g2.setClip(clip);
	}	

	/**
	 * 지도화면 영역을 출력한다.
	 * 
	 * @param g2 그래픽 컨텍스트
	 */
	private synchronized void printMap(Graphics2D g2)
	{
		// 맵 사각 이미지 타입 얻기
		DocMapView docMapView = viewPane.getDocMapView();
		
		// 문서 화면 제어 객체 얻기
		DocCtrl docCtrl = viewPane.getDocCtrl();
		
		// 문서에 설정한 실제 렌더링될 제한 영역 화면 좌표
		Rectangle rec = docMapView.getPrtBounds(docCtrl);

		// 기존 클리핑 영역 백업(그리기 종료후 다시 복원하기 위해서)
		Rectangle clip = g2.getClipBounds();

		// 새로운 클리핑 영역 지정
		g2.setClip(rec);
		
		// 원점 이동(문서내에서 상대적 좌표 변경)
		g2.translate(rec.x, rec.y);
		
		// 한 지도화면 객체안에서 라벨 표현을 위한 리스트 객체
		int size = viewPane.getLayerSize();
		LiteList<MapLayer> labelLayers = new LiteList<>(size);

		//스크린 DPI 얻기
		int scrDPI = Toolkit.getDefaultToolkit().getScreenResolution();
		
		// 레이어를 출력하고 라벨 표현할 레이어를 분류 한다.
		for (int i = 0; i < size; i++)
		{
			// 레이어 객체 얻기
			MapLayer lyr = viewPane.getLayer(i);
			
			// 라벨링을 위해 문자 폰트 속성 얻기(기본은 1개로 작업)
			LayerInfo info = lyr.getLayerInfo();
			Style style = info.getDefaultStyle();
			TextStyle txtStyle = null;
			if(style != null)
				txtStyle = style.getTextStyle();

			// 클리핑 영역 얻기
			Envelope lyrClipEnv = lyr.getLayerInfo().getClipBounds();
			// The layer clip is converted with the print scale control and cut to the map box in
			// translated coordinates, from 0,0 to width,height.
			if(lyrClipEnv != null && !lyrClipEnv.isNull())
			{
				Rectangle r = ScaleCtrl.toScreen(lyrClipEnv, viewPane.getDocMapPrintScaleCtrl());
				r = r.intersection(new Rectangle(0,0,rec.width,rec.height));
				g2.setClip(r);
			}
			else
			{
				// setClip goes through the current transform and rec is in page coordinates, so
				// the origin is shifted back to set it and then moved again.
				g2.translate(-rec.x, -rec.y);
				g2.setClip(rec);
				g2.translate(rec.x, rec.y);
			}

			if ( txtStyle != null )
			{
				// 화면 DPI 기준 폰트 크기를 출력용(72 DPI) 크기로 변환한다.
				Font maxFont = txtStyle.getMaxFont();
				Font minFont = txtStyle.getMinFont();
				int txtMinSize = minFont.getSize();
				int txtMaxSize = maxFont.getSize();
				// Example: at 96 DPI a 12-point font becomes 12 × 72 / 96 = 9 points. The style is
				// changed in place, so it is put back after printLayer.
				float scale = (float) (72.0/(scrDPI*1.0));
				txtStyle.setMinFont(minFont.deriveFont(txtMinSize*scale));
				txtStyle.setMaxFont(maxFont.deriveFont(txtMaxSize*scale));
	
	   			// 도형 출력
	   			if (lyr.printLayer(g2))
					labelLayers.add(lyr);
	   			
	   			// 처리후 폰트 사이즈 원복
				maxFont = txtStyle.getMaxFont();
				minFont = txtStyle.getMinFont();				
				// Restores from the saved int sizes instead of inverting the scale, so repeated
				// prints do not drift.
				txtStyle.setMinFont(minFont.deriveFont((float)txtMinSize));
				txtStyle.setMaxFont(maxFont.deriveFont((float)txtMaxSize));
			}
			else
			{
    			if ( lyr.printLayer(g2) )
   					labelLayers.add(lyr);
			}
		}
		
		// 모든 레이어의 출력이 끝났다면 전체 라벨을 출력한다.
		drawLabels(g2, labelLayers);
		
        // 부가정보 도형 출력
        AddOnShape[] addOn = viewPane.getAddOnShape();
        
		// 지도 객체의 문자 스타일을 출력용 폰트 크기로 임시 변경
   		TextStyle mapTxtStyle = null;
   		TextStyle bakMapTxtStyle = viewPane.getTextStyle();
   		if ( bakMapTxtStyle != null )
   		{
   			// Works on a clone, so the view's own style object is never resized; the original is
   			// set back once the add-ons are drawn.
   			mapTxtStyle = bakMapTxtStyle.clone();
   			Font mapMaxFont = mapTxtStyle.getMaxFont();
   			Font mapMinFont = mapTxtStyle.getMinFont();
   			int mapTxtMinSize = mapMinFont.getSize();
   			int mapTxtMaxSize = mapMaxFont.getSize();
   			float scale = (float) (72/(scrDPI*1.0));
   			mapTxtStyle.setMinFont(mapMinFont.deriveFont(mapTxtMinSize*scale));
   			mapTxtStyle.setMaxFont(mapMaxFont.deriveFont(mapTxtMaxSize*scale));
   			viewPane.setTextStyle(mapTxtStyle);
   		}

        for(AddOnShape addOnShape : addOn)
        {
        	if (addOnShape.isVisible())
        		addOnShape.draw(viewPane,g2);
        }
		if ( bakMapTxtStyle != null )
		{
			viewPane.setTextStyle(bakMapTxtStyle);
		}
		
		// 워터마크 마크 문자열
		String markStr = viewPane.getWaterMarkString();
		if(!StrUtil.isEmpty(markStr))
		{
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

			
			BufferedImage mark = getWaterMark(g2, markStr);
		    int w = mark.getWidth();
		    int h = mark.getHeight();
			int xx = viewPane.getWidth();
			int yy = viewPane.getHeight();
			// Tiles over the view's width and height, each copy offset by 10 pixels.
			for(int x = 0; x < xx; x+=w)
		    	for(int y = 0; y < yy; y+=h)
		    		g2.drawImage(mark, x+10, y+10, null);
		}
		
		// Watermark 이미지 출력
		BufferedImage watermark = viewPane.getWatermark();
		float alpha = viewPane.getWatermarkAlpha();
		if (watermark != null)
		{
			// The image watermark uses its own alpha, replacing the 0.5 composite set for the text
			// mark.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			
		    int w = watermark.getWidth();
		    int h = watermark.getHeight();
			int xx = viewPane.getWidth();
			int yy = viewPane.getHeight();
			for (int x = 0; x < xx; x += w)
				for (int y = 0; y < yy; y += h)
					g2.drawImage(watermark, x + 10, y + 10, null);
		}				

		// 그리기 작업 이후 원점 및 클리핑 영역 원복
		g2.translate(-rec.x, -rec.y);
		g2.setClip(clip);
		g2.setComposite(AlphaComposite.SrcOver);
	}

	/**
	 * 라벨을 그려준다.
	 * 
	 * @param g2d
	 *            Graphics2D 객체
	 */
	protected void drawLabels(Graphics2D g2d, LiteList<MapLayer> labelLayers)
	{
		// 맵 사각 이미지 타입 얻기
		DocMapView docMapView = viewPane.getDocMapView();

		// 문서 화면 제어 객체 얻기
		DocCtrl docCtrl = viewPane.getDocCtrl();
		
		// 문서에 설정한 실제 렌더링될 제한 영역 화면 좌표
		Rectangle rec = docMapView.getPrtBounds(docCtrl);
		
		int size = labelLayers.size();

		// for collision mode
		if (viewPane.getLabelCollisionMode() == 301)
		{
			LiteList<Area> drawn = new LiteList<Area>();

			// Starts with the last layer added to the label list.
			for (int x = size - 1; x >= 0; x--) 
			{
				// 레벨순서대로 레이어 출력을 위해 역순 처리
				MapLayer lyr = labelLayers.get(x);
				
				
				// 클리핑 영역 얻기
				Envelope lyrClipEnv = lyr.getLayerInfo().getClipBounds();
				if(lyrClipEnv != null && !lyrClipEnv.isNull())
				{
					Rectangle r = ScaleCtrl.toScreen(lyrClipEnv, viewPane.getDocMapPrintScaleCtrl());
					r = r.intersection(new Rectangle(0,0,rec.width,rec.height));
					g2d.setClip(r);
				}
				else
				{
					g2d.translate(-rec.x, -rec.y);
					g2d.setClip(rec);
					g2d.translate(rec.x, rec.y);
				}
	
				// 라벨 출력
				lyr.renderLabel(g2d, drawn);
			}
			drawn = null;
		}
		else
		{
			for (int x = size - 1; x >= 0; x--) 
			{
				// 레벨순서대로 레이어 출력을 위해 역순 처리
				MapLayer lyr = labelLayers.get(x);
				
				
				// 클리핑 영역 얻기
				Envelope lyrClipEnv = lyr.getLayerInfo().getClipBounds();
				if(lyrClipEnv != null && !lyrClipEnv.isNull())
				{
					Rectangle r = ScaleCtrl.toScreen(lyrClipEnv, viewPane.getDocMapPrintScaleCtrl());
					r = r.intersection(new Rectangle(0,0,rec.width,rec.height));
					g2d.setClip(r);
				}
				else
				{
					g2d.translate(-rec.x, -rec.y);
					g2d.setClip(rec);
					g2d.translate(rec.x, rec.y);
				}
	
				// 라벨 출력
				lyr.renderLabel(g2d, null);
			}
		}
	}
	
	/**
	 * @return 워터마크 이미지
	 */
	private BufferedImage getWaterMark(Graphics2D g, String str)
	{
		// Build the text layout
		FontRenderContext frc = g.getFontRenderContext();
	    Font f = new Font("Dialog", Font.BOLD, 24);
	    TextLayout tl = new TextLayout(str, f, frc);

	    // Get width of tl and compute size of the BufferedImage
	    int sw = (int) tl.getBounds().getWidth();
	    // Example: text 200 pixels wide gives a 300 × 100 image, with the outline starting at x =
	    // 250 / 2 − 100 = 25 and its baseline at y = 40.
	    BufferedImage mark = new BufferedImage(sw + 100, 100, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = (Graphics2D) mark.getGraphics();
	    AffineTransform transform = new AffineTransform();

	    // Offset the text outline inside the image
	    transform.setToTranslation((sw + 50)/2 - sw/2, 40);

	    // Get the translated outline and draw it
	    Shape shape = tl.getOutline(transform);
	    g2.setStroke(new BasicStroke(2));
		// Only the outline is drawn, in translucent yellow with a 2-pixel stroke; the rest of the
		// image stays transparent.
		g2.setColor(new Color(252, 249, 160, 120));
	    g2.draw(shape);
	    g2.dispose();

	    return mark;		
	}
}
