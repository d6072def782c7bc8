/*
 * A Stroke that lays the glyphs of the text along the given shape instead of outlining it. The
 * path is flattened and walked segment by segment. Each glyph outline is rotated to its segment's
 * direction and placed with its centre at the running distance along the path. The result is a
 * GeneralPath of glyph outlines, which is empty for null or empty text.
 */
package calnovan.view.style;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * <p><b>Class Name</b>      : TextStroke</p>
 * <p><b>Package Name</b>    : calnovan.view.style</p>
 * <p><b>Description</b></p>
 * <div>
 * 글자를 경로(선)를 따라 배치하는 Stroke. 각 글자는 놓이는 선분의 방향으로 회전한다.
 * </div>
 *
 */
public class TextStroke implements Stroke {

	private final String text;
	private final Font font;

	public TextStroke(String text, Font font) {
		this.text = text;
		this.font = font;
	}

	/**
	 * 경로를 꺾은선으로 펴서 글자의 가운데가 놓일 거리마다 글자를 놓는다. 경로가 모자라면 남은 글자는 버린다.
	 */
	public Shape createStrokedShape(Shape shape) {
		GeneralPath result = new GeneralPath();
		if (text == null || text.length() == 0) {
			return result;
		}
		// Identity transform, with anti-aliasing and fractional metrics on, so advances are
		// measured unscaled.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		GlyphVector gv = font.createGlyphVector(frc, text);
		int count = gv.getNumGlyphs();
		int next = 0;
		// 다음 글자 가운데까지의 거리
		float target = advance(gv, 0) / 2f;
		float walked = 0f;
		float[] seg = new float[6];
		float mx = 0, my = 0, lx = 0, ly = 0;
		// Flatness 1.0 turns curves into line segments, so only MOVETO, LINETO and CLOSE need
		// handling.
		PathIterator it = shape.getPathIterator(null, 1.0);
		while (!it.isDone() && next < count) {
			int type = it.currentSegment(seg);
			if (type == PathIterator.SEG_MOVETO) {
				mx = lx = seg[0];
				my = ly = seg[1];
			} else if (type == PathIterator.SEG_LINETO || type == PathIterator.SEG_CLOSE) {
				// CLOSE draws back to the point of the last MOVETO.
				float x = (type == PathIterator.SEG_CLOSE) ? mx : seg[0];
				float y = (type == PathIterator.SEG_CLOSE) ? my : seg[1];
				float dx = x - lx, dy = y - ly;
				float len = (float) Math.sqrt(dx * dx + dy * dy);
				double angle = Math.atan2(dy, dx);
				// Several glyphs can land on one long segment. The len > 0 test keeps a
				// zero-length segment from dividing by zero below.
				while (len > 0 && next < count && walked + len >= target) {
					// r is the fraction along the segment. For example, walked 10, len 20 and
					// target 15 give r 0.25.
					float r = (target - walked) / len;
					float half = advance(gv, next) / 2f;
					Point2D p = gv.getGlyphPosition(next);
					AffineTransform t = new AffineTransform();
					t.translate(lx + r * dx, ly + r * dy);
					t.rotate(angle);
					// Transforms apply in reverse order, so the glyph is first shifted to put its
					// centre on the origin at the baseline, then rotated, then moved onto the
					// path.
					t.translate(-p.getX() - half, -p.getY());
					result.append(t.createTransformedShape(gv.getGlyphOutline(next)), false);
					next++;
					if (next < count) {
						// The next centre lies this glyph's half advance plus the next glyph's
						// half advance further on. With advances 10 and 6, target goes from 5 to
						// 13.
						target += half + advance(gv, next) / 2f;
					}
				}
				walked += len;
				lx = x;
				ly = y;
			}
			it.next();
		}
		return result;
	}

	private static float advance(GlyphVector gv, int idx) {
		return gv.getGlyphMetrics(idx).getAdvance();
	}
}
