package pellevan.saykit.core;

public final class NamedType implements ThreadInfo {
   public final String name;

   public NamedType(String name) {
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
