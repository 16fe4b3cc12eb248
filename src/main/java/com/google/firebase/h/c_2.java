package com.google.firebase.h;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/** User-Agent implementation built from the registered library entries and the global registry. */
public class c_2 implements g_2 {
  private final String a;
  private final d_2 b;

  /** @param libraries available libraries and their versions. */
  c_2(Set<e_2> libraries, d_2 registry) {
    this.a = a(libraries);
    this.b = registry;
  }

  public static com.google.firebase.components.d_2<g_2> b() {
    return com.google.firebase.components.d_2.a(g_2.class)
        .a(n.c(e_2.class))
        .a(b_2.a())
        .b();
  }

  @Override
  public String a() {
    if (b.a().isEmpty()) {
      return a;
    }

    return a + ' ' + a(b.a());
  }

  private static String a(Set<e_2> libraries) {
    StringBuilder result = new StringBuilder();
    Iterator<e_2> i = libraries.iterator();
    while (i.hasNext()) {
      e_2 info = i.next();
      result.append(info.a());
      result.append('/');
      result.append(info.b());
      if (i.hasNext()) {
        result.append(' ');
      }
    }

    return result.toString();
  }

  /** Factory body used when the component is created. */
  static g_2 access$1300(com.google.firebase.components.e_2 container) {
    return new c_2(container.b(e_2.class), d_2.b());
  }
}
