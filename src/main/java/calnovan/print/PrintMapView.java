package calnovan.print;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapEventListener;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * <p><b>Class Name</b>      : PrintMapView</p>
 * <p><b>Package Name</b>    : calnovan.print</p>
 * <p><b>Description</b></p>
 * <div>
 * 출력 미리보기 지도. 양식의 지도 영역에 출력 범위를 맞춘 출력용 축척으로 레이어를 읽고,
 * "idxLayer" 로 지정한 인덱스 레이어는 전체 범위로 따로 읽는다. 읽기가 끝나면 용지 전체를
 * MapPrintWork 로 축소해 그린다(인쇄와 같은 그림).
 * </div>
 *
 */
public class PrintMapView extends MapView {
	private static final long serialVersionUID = 4436610522914416870L;
	protected MapCfg mapCfg = null;
	protected Envelope printEnv = null;
	protected FormDefine formDefine = null;
	protected HashMap<String, String> values = new HashMap<String, String>();
	protected DocCtrl docCtrl = new DocCtrl(values);
	protected ScaleCtrl prtCtrl = null; // 출력용 축척
	protected ScaleCtrl idxCtrl = null; // 인덱스 출력용 축척
	protected MapView idxView = null; // 인덱스 레이어를 읽는 보이지 않는 뷰
	protected MapLayer idxLayer = null;
	protected String guideText = "";
	private volatile boolean mapDrawn = false;
	private volatile boolean idxDrawn = false;

	public PrintMapView() {
		super();
		setBackground(Color.GRAY);
	}

	/**
	 * 지도 설정의 레이어를 만들고 인덱스 레이어를 찾는다. 읽기는 setFormDefine 에서 시작한다.
	 */
	public void init(MapCfg cfg, Envelope env, String idxName) {
		mapCfg = cfg;
		printEnv = env;
		setThreadPoolExecutor(cfg.getThreadPool());
		setLabelCollisionMode(cfg.getLabelCollisionLevel());
		setMapEventListener(new MapEventListener() {
			public void performMapEvent(MapEvent e) {
				if ("RenderMapFinished".equals(e.getEventString())) {
					mapDrawn = true;
					drawFinished();
				}
			}
		});
		for (LayerInfo info : cfg.toLayerInfoArray())
			addLayer(info);
		sortLayer();

		LayerInfo info = findLayerInfo(cfg, idxName);
		if (info != null) {
			idxView = new MapView();
			idxView.setThreadPoolExecutor(cfg.getThreadPool());
			idxView.setMapEventListener(new MapEventListener() {
				public void performMapEvent(MapEvent e) {
					if ("RenderMapFinished".equals(e.getEventString())) {
						idxDrawn = true;
						drawFinished();
					}
				}
			});
			idxView.addLayer(info);
			if (idxView.getLayerSize() > 0)
				idxLayer = idxView.getLayer(0);
		}
	}

	/**
	 * 색인 레이어 정보에서 이름으로 찾는다.
	 */
	private static LayerInfo findLayerInfo(MapCfg cfg, String name) {
		for (LayerInfo info : cfg.toIndexInfoArray())
			if (info.getLayerName().equalsIgnoreCase(name))
				return info;
		return null;
	}

	/**
	 * 양식을 바꾸고 그 지도 영역과 인덱스 영역의 크기로 축척을 다시 잡아 레이어를 읽는다.
	 */
	public void setFormDefine(FormDefine fd) {
		formDefine = fd;
		mapDrawn = false;
		idxDrawn = false;
		setGuideText("데이터 생성중 입니다.");

		Rectangle r = fd.getDocMapView().getPrtBounds(docCtrl);
		prtCtrl = createScaleCtrl(r.width, r.height, printEnv);
		ScaleCtrl ctrl = prtCtrl.clone();
		if (scaleCtrl == null)
			init(ctrl);
		else
			setScaleCtrl(ctrl);
		loadAndDrawScreen();

		DocIndexView div = fd.getDocIndexView();
		if (idxView != null && div != null) {
			Rectangle ir = div.getPrtBounds(docCtrl);
			idxCtrl = createScaleCtrl(ir.width, ir.height, mapCfg.getFullExtent());
			idxView.init(idxCtrl);
			idxView.resetExtent();
		} else {
			idxDrawn = true;
		}
		repaint();
	}

	private ScaleCtrl createScaleCtrl(int w, int h, Envelope env) {
		ScaleCtrl ctrl = new ScaleCtrl(mapCfg.getFullExtent(), mapCfg.getInitExtent(),
				mapCfg.getMinScale(), mapCfg.getMaxScale());
		ctrl.setScreenSize(w, h);
		ctrl.extent(env.clone());
		return ctrl;
	}

	private void drawFinished() {
		if (mapDrawn && idxDrawn)
			setGuideText("");
		repaint();
	}

	/**
	 * 축척 객체를 바꾸고 레이어의 형상들에도 적용한다(출력시 출력용 축척으로 교체).
	 */
	public void setScaleCtrl(ScaleCtrl ctrl) {
		scaleCtrl = ctrl;
		int size = getLayerSize();
		for (int i = 0; i < size; i++)
			getLayer(i).setScaleCtrl(ctrl);
	}

	public ScaleCtrl getDocMapPrintScaleCtrl() {
		return prtCtrl;
	}

	public ScaleCtrl getDocIndexPrintScaleCtrl() {
		return idxCtrl;
	}

	public FormDefine getFormDefine() {
		return formDefine;
	}

	public DocCtrl getDocCtrl() {
		return docCtrl;
	}

	public DocMapView getDocMapView() {
		return formDefine.getDocMapView();
	}

	public DocIndexView getDocIndexView() {
		return formDefine.getDocIndexView();
	}

	public MapLayer getIndexLayer() {
		return idxLayer;
	}

	public MapCfg getMapCfg() {
		return mapCfg;
	}

	/**
	 * 양식 문자 값. 키 watermark_url(대소문자 무시)의 이미지는 워터마크로 읽는다.
	 */
	public void setDocVarValue(HashMap<String, String> map) {
		values.putAll(map);
		for (String k : map.keySet()) {
			if (!k.equalsIgnoreCase("watermark_url"))
				continue;
			try {
				setWatermark(ImageIO.read(new URL(map.get(k))), getWatermarkAlpha());
			} catch (Exception e) {
				Debug.debug(IOUtil.getStackTrace(e));
			}
		}
	}

	/**
	 * 워터마크 문자열: 키 "watermark" 의 값
	 */
	public String getWaterMarkString() {
		return values.get("watermark");
	}

	/**
	 * 미리보기 아래쪽에 보이는 안내 문자. 다음 paint 에 보인다.
	 */
	public void setGuideText(String text) {
		guideText = text;
	}

	/**
	 * 현재 지도 영역 표시: 인덱스 축척으로 바꾼 범위를 빨간 사각형으로 그린다.
	 */
	public void drawIndexExtent(Graphics2D g2, ScaleCtrl ctrl, Envelope env, int w, int h) {
		Rectangle r = ScaleCtrl.toScreen(env, ctrl).intersection(new Rectangle(0, 0, w, h));
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(1.5f));
		g2.drawRect(r.x, r.y, r.width, r.height);
	}

	public void clearLayers() {
		super.clearLayers();
		if (idxView != null)
			idxView.clearLayers();
	}

	/**
	 * 용지를 창에 맞게 줄여 그린다. 읽기가 끝나기 전에는 문서 객체만 그린다.
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth();
		int h = getHeight();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, w, h);

		if (formDefine != null) {
			PageFormat pf = formDefine.getPageFormat();
			double zoom = Math.min((w - 20) / pf.getWidth(), (h - 40) / pf.getHeight());
			Graphics2D pg = (Graphics2D) g2.create();
			pg.translate((w - pf.getWidth() * zoom) / 2, 10);
			pg.scale(zoom, zoom);
			pg.setColor(Color.WHITE);
			pg.fillRect(0, 0, (int) pf.getWidth(), (int) pf.getHeight());
			if (mapDrawn && idxDrawn) {
				String text = guideText; // MapPrintWork 가 바꾸는 안내 문자를 유지
				try {
					new MapPrintWork(this).print(pg, pf, 0);
				} catch (PrinterException e) {
					Debug.debug(IOUtil.getStackTrace(e));
				}
				guideText = text;
			} else {
				pg.translate(pf.getImageableX(), pf.getImageableY());
				for (DocObject doc : formDefine.getDocObjects())
					doc.print(pg, docCtrl);
			}
			pg.dispose();
		}

		g2.setColor(Color.WHITE);
		g2.drawString(guideText, 10, h - 12);
		g2.dispose();
	}
}
