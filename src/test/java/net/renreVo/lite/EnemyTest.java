/*
 * Checks how an enemy's size follows setHeight. A soldier scales its 140x202 base by height / 202,
 * so 101 gives factor 0.5 and 70x101. A dog stays 0x0 for a positive height and takes 152x200 at
 * factor 1 only for -1.
 */
package net.renreVo.lite;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import net.renreVo.lite.data.Enemy;
import org.junit.Test;

public class EnemyTest {
    @Test
    public void aSoldierScalesFromItsBase140x202() {
        Enemy soldier = new Enemy(Enemy._TYPE_ENEMY_SOLDIER_, 1);
        soldier.setHeight(101);
        assertEquals(0.5f, soldier.factor, 0f);
        assertEquals(Arrays.asList(70, 101), Arrays.asList(soldier.width, soldier.height));
    }

    @Test
    public void aDogTakesItsFixedSizeOnlyForMinusOne() {
        Enemy dog = new Enemy(Enemy._TYPE_ENEMY_DOG_, 0);
        dog.setHeight(100);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(dog.width, dog.height));
        dog.setHeight(-1);
        assertEquals(1f, dog.factor, 0f);
        assertEquals(Arrays.asList(152, 200), Arrays.asList(dog.width, dog.height));
    }
}
