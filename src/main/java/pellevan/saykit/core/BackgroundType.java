/*
 * A ThreadInfo naming a background thread, with the fixed type code 2.
 */
package pellevan.saykit.core;

public final class BackgroundType implements ThreadInfo {
   public final String name;

   public BackgroundType(String name) {
      this.name = name;
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public final int getType() {
      return 2;
   }
}
