/**
 * Tests two rectangles for overlap by comparing the distance between their centres with their
 * summed half-sizes on each axis; touching edges do not count, and integer halving truncates odd
 * sizes.
 */
public final class RectCollision {

    public static boolean overlaps(int x1, int y1, int width1, int height1,
            int x2, int y2, int width2, int height2) {
        int dx, dy;

        if ((dx = x1 + (width1 / 2) - (x2 + (width2 / 2))) < 0) {
            dx *= -1;
        }

        if (!((width1 / 2 + width2 / 2) > dx)) {
            return false;
        }

        if ((dy = y1 + (height1 / 2) - (y2 + (height2 / 2))) < 0) {
            dy *= -1;
        }

        if (!((height1 / 2 + height2 / 2) > dy)) {
            return false;
        }
              
        return true;
    }
}
