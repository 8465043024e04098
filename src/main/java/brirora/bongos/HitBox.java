/*
 * A rectangle with an id that tests whether a point lies strictly inside it; points on the border
 * don't count.
 */
package brirora.bongos;

public class HitBox {
    int x;
    int y;
    int width;
    int height;
    int id;

    public HitBox(int x, int y, int width, int height, int id){

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;

    }

    /**
     * With x 10 and width 20, only xx from 11 to 29 passes, and 10 and 30 fall outside.
     */
    public Boolean contains(int xx, int yy){

        Boolean dentro = Boolean.FALSE;
        if (xx > x && xx < x + width)
            if (yy > y && yy < y + height) {
                return Boolean.TRUE;
            }


        return dentro;
    }

}
