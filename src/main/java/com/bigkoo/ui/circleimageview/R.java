package com.bigkoo.ui.circleimageview;

public final class R {
    public static final class attr {
        /** <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
          @attr name com.bigkoo.ui.circleimageview:border_color
        */
        public static final int border_color=0x7f0100b4;
        /**
          @attr name com.bigkoo.ui.circleimageview:border_width
        */
        public static final int border_width=0x7f0100b3;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView, for example:
           <pre>
           &lt;CircleImageView
               yourapp:border_width="5dp" 
               yourapp:border_color="#000" /&gt;
           </pre>
           @attr name com.bigkoo.ui.circleimageview:border_width
           @attr name com.bigkoo.ui.circleimageview:border_color
         */
        public static final int[] CircleImageView = {
            0x7f0100b3, 0x7f0100b4
        };
        /**
          <p>This symbol is the offset where the {@link com.bigkoo.ui.circleimageview.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.


          @attr name com.bigkoo.ui.circleimageview:border_color
        */
        public static final int CircleImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.bigkoo.ui.circleimageview.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.


          @attr name com.bigkoo.ui.circleimageview:border_width
        */
        public static final int CircleImageView_border_width = 0;
    };
};
