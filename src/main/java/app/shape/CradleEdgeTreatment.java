/*
 * Draws one edge of a Material shape with a cradle-shaped cutout. getEdgePath walks the edge up to
 * length in this order: a straight line to the left cutout point, a small fillet arc of edgeSize,
 * the cradle itself, a mirrored fillet, then a line to the end. The cradle is either one circular
 * arc or, for a non-circular radius, two corner arcs joined by a straight bottom. interpolation
 * scales the fillet and corner sizes and slides the vertical offset, so at 0 the cutout flattens
 * to a straight line.
 */
package app.shape;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public class CradleEdgeTreatment extends EdgeTreatment implements Cloneable {
   /**
    * Geometry inputs that getEdgePath reads on every call; only cradleVerticalOffset is checked,
    * and only when set through its setter.
    */
   public float cradleVerticalOffset;
   public float cradleRadius;
   public float edgeDepth;
   public float edgeSize;
   public float cradleWidth;
   public float horizontalOffset;

   @Override
   public void getEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
      float cradleWidth = this.cradleWidth;
      // A zero cradle width draws the edge as a plain straight line.
      if (cradleWidth == 0.0F) {
         shapePath.lineTo(length, 0.0F);
         return;
      }
      // Half the cradle span, adding edgeDepth on each side: width 56 and depth 4 give (8 + 56) /
      // 2 = 32.
      float cradleHalfWidth = (this.edgeDepth * 2.0F + cradleWidth) / 2.0F;
      float scaledEdgeSize = interpolation * this.edgeSize;
      float cradleCenter = center + this.horizontalOffset;
      // Linear blend from cradleHalfWidth at interpolation 0 to cradleVerticalOffset at 1: offset
      // 8 at 0.5 gives 8 * 0.5 + 0.5 * 32 = 20.
      float verticalOffset = this.cradleVerticalOffset * interpolation + (1.0F - interpolation) * cradleHalfWidth;
      // Once the offset reaches the half width, which happens at interpolation 0, the cutout has
      // no depth left and a straight line is drawn instead.
      if (verticalOffset / cradleHalfWidth >= 1.0F) {
         shapePath.lineTo(length, 0.0F);
         return;
      }
      float radius = this.cradleRadius;
      float scaledRadius = radius * interpolation;
      // a radius of -1 or one matching half the width gives a fully round cradle
      boolean isCircular = radius == -1.0F || Math.abs(radius * 2.0F - cradleWidth) < 0.1F;
      float angleAdjustment;
      // Non-circular cradles ignore the vertical offset and widen the cradle arc angle by 1.75
      // degrees.
      if (!isCircular) {
         angleAdjustment = 1.75F;
         verticalOffset = 0.0F;
      } else {
         angleAdjustment = 0.0F;
      }
      float outerRadius = cradleHalfWidth + scaledEdgeSize;
      float innerOffset = verticalOffset + scaledEdgeSize;
      // Pythagoras on the outer circle: with half width 32, edge size 8 and offset 0, sqrt(40 * 40
      // - 8 * 8) = sqrt(1536), about 39.2 from the center to each fillet. For a positive half
      // width, the check above keeps the offset below it, so the root stays real.
      float cutoutHalfWidth = (float) Math.sqrt(outerRadius * outerRadius - innerOffset * innerOffset);
      float leftCutoutX = cradleCenter - cutoutHalfWidth;
      float rightCutoutX = cradleCenter + cutoutHalfWidth;
      // Continuing the example, atan(39.2 / 8) is about 78.5 degrees for each fillet arc, leaving
      // 90 - 78.5 = 11.5 for the cradle arc, or 13.25 when non-circular.
      float edgeArcAngle = (float) Math.toDegrees(Math.atan(cutoutHalfWidth / innerOffset));
      float cradleArcAngle = 90.0F - edgeArcAngle + angleAdjustment;
      shapePath.lineTo(leftCutoutX, 0.0F);
      float edgeArcBottom = scaledEdgeSize * 2.0F;
      // Left fillet: a circle of radius scaledEdgeSize hanging below the edge at the cutout point,
      // swept from the top (270 degrees) by edgeArcAngle.
      shapePath.addArc(leftCutoutX - scaledEdgeSize, 0.0F, leftCutoutX + scaledEdgeSize, edgeArcBottom, 270.0F, edgeArcAngle);
      if (isCircular) {
         // One arc of the cradle circle, raised by verticalOffset and centred on 90 degrees, the
         // bottom of the circle; with the 11.5 degree example it starts at 168.5 and sweeps -157.
         shapePath.addArc(cradleCenter - cradleHalfWidth, -cradleHalfWidth - verticalOffset, cradleCenter + cradleHalfWidth, cradleHalfWidth - verticalOffset, 180.0F - cradleArcAngle, cradleArcAngle * 2.0F - 180.0F);
      } else {
         // Non-circular cradle: a left corner arc sized by scaledRadius and edgeDepth, a straight
         // bottom at depth edgeDepth + scaledRadius, then a right corner arc turning back up to
         // the fillet.
         float scaledDiameter = scaledRadius * 2.0F;
         float cradleLeft = cradleCenter - cradleHalfWidth;
         shapePath.addArc(cradleLeft, -(scaledRadius + this.edgeDepth), cradleLeft + (this.edgeDepth + scaledDiameter), this.edgeDepth + scaledRadius, 180.0F - cradleArcAngle, (cradleArcAngle * 2.0F - 180.0F) / 2.0F);
         float cradleRight = cradleCenter + cradleHalfWidth;
         shapePath.lineTo(cradleRight - (this.edgeDepth / 2.0F + scaledRadius), this.edgeDepth + scaledRadius);
         shapePath.addArc(cradleRight - (scaledDiameter + this.edgeDepth), -(scaledRadius + this.edgeDepth), cradleRight, this.edgeDepth + scaledRadius, 90.0F, cradleArcAngle - 90.0F);
      }
      // The right fillet mirrors the left, ending at 270 degrees, where the edge resumes.
      shapePath.addArc(rightCutoutX - scaledEdgeSize, 0.0F, rightCutoutX + scaledEdgeSize, edgeArcBottom, 270.0F - edgeArcAngle, edgeArcAngle);
      shapePath.lineTo(length, 0.0F);
   }

   public float getCradleVerticalOffset() {
      return this.cradleVerticalOffset;
   }

   public float getCradleRadius() {
      return this.cradleRadius;
   }

   public float getEdgeDepth() {
      return this.edgeDepth;
   }

   public float getEdgeSize() {
      return this.edgeSize;
   }

   public float getCradleWidth() {
      return this.cradleWidth;
   }

   public void setCradleRadius(float cradleRadius) {
      this.cradleRadius = cradleRadius;
   }

   public void setEdgeDepth(float edgeDepth) {
      this.edgeDepth = edgeDepth;
   }

   public void setEdgeSize(float edgeSize) {
      this.edgeSize = edgeSize;
   }

   public void setCradleWidth(float cradleWidth) {
      this.cradleWidth = cradleWidth;
   }

   public void setHorizontalOffset(float horizontalOffset) {
      this.horizontalOffset = horizontalOffset;
   }

   public void setCradleVerticalOffset(float cradleVerticalOffset) {
      // Zero is accepted; only negative offsets throw.
      if (cradleVerticalOffset < 0.0F) {
         throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
      }
      this.cradleVerticalOffset = cradleVerticalOffset;
   }
}
