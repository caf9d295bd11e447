/*
 * Builds a BitmapFont whose glyphs are rendered on demand from a FreeType generator instead of all
 * at once. The superclass first loads a fixed bitmap font from internal files. Reflection then
 * swaps its private font data for a LazyGlyphData and pulls the generator's private face to read
 * size metrics. Later glyph lookups go through LazyGlyphData.getGlyph, which renders a missing
 * character, uploads it as its own texture, appends that region to this font's regions and records
 * it under a new page index. The generator must stay usable for as long as glyphs may still be
 * requested.
 */
package com.vallenex.sango.base.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeType;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public final class FreeTypeBitmapFont extends BitmapFont {
    private FreeTypeFontGenerator generator;
    private FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;
    private FreeTypeFontGenerator.FreeTypeBitmapFontData data;

    public FreeTypeBitmapFont(FreeTypeFontGenerator generator,
            final FreeTypeFontGenerator.FreeTypeFontParameter fontParameter) {
        // The bitmap font loaded here supplies the starting regions list that the lazy data adds
        // to; its glyph data is replaced below.
        super(Gdx.files.internal("font/arial15.fnt"), Gdx.files.internal("font/arial15.png"), false, true);
        this.generator = generator;
        this.fontParameter = fontParameter;
        // Built before the swap so the reflective set below has an instance to install; the owner
        // is this font, so generated regions land in its regions list.
        data = new LazyGlyphData(generator, fontParameter.size, this);

        // Replace the superclass font data with the lazily filled glyph data
        try {
            // Since the class is final, getSuperclass is BitmapFont, whose field is named data. If
            // the lookup fails the error is only printed and the loaded font data stays in place.
            Class bitmapFontClass = this.getClass().getSuperclass();
            Field dataField = bitmapFontClass.getDeclaredField("data");
            dataField.setAccessible(true);
            dataField.set(this, data);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The generator's face is needed to read the font metrics
        FreeType.Face face;
        try {
            Class generatorClass = this.generator.getClass();
            Field face_field = generatorClass.getDeclaredField("face");
            face_field.setAccessible(true);
            // Read through reflection because the generator keeps the face in a private field.
            face = (FreeType.Face) face_field.get(generator);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Without a face no metrics can be read, so the constructor stops here and leaves the
            // space glyph, ascent and line height as they were.
            return;
        }

        FreeType.SizeMetrics size = face.getSize().getMetrics();

        // Make sure a space glyph exists and has a width
        BitmapFont.Glyph spaceGlyph = data.getGlyph(' ');
        // Layout relies on the space glyph's advance, so one is made from spaceXadvance when the font
        // has none.
        if (spaceGlyph == null) {
            spaceGlyph = new BitmapFont.Glyph();
            spaceGlyph.xadvance = (int) data.spaceXadvance;
            spaceGlyph.id = 32;
            data.setGlyph(32, spaceGlyph);
        }
        // A zero width is replaced by advance plus right padding, e.g. xadvance 5 and padRight 1
        // give width 6.
        if (spaceGlyph.width == 0) {
            spaceGlyph.width = (int) (spaceGlyph.xadvance + data.padRight);
        }

        data.flipped = this.fontParameter.flip;
        // FreeType reports metrics in 26.6 fixed point, and toInt turns them into whole pixels.
        data.ascent = FreeType.toInt(size.getAscender());
        data.descent = FreeType.toInt(size.getDescender());
        data.lineHeight = FreeType.toInt(size.getHeight());

        // The first character in xChars that the face can load sets the x-height, and the rest are
        // not tried.
        for (char xChar : data.xChars) {
            if (face.loadChar(xChar, FreeType.FT_LOAD_DEFAULT)) {
                data.xHeight = FreeType.toInt(face.getGlyph().getMetrics().getHeight());
                break;
            }
        }
        if (data.xHeight == 0) throw new GdxRuntimeException("No x-height character found in font");

        // Same search as for the x-height, over capChars.
        for (char capChar : data.capChars) {
            if (face.loadChar(capChar, FreeType.FT_LOAD_DEFAULT)) {
                data.capHeight = FreeType.toInt(face.getGlyph().getMetrics().getHeight());
                break;
            }
        }

        if (data.capHeight == 1) throw new GdxRuntimeException("No cap character found in font");
        // With ascent 12 and cap height 10 this leaves 2, the room above capital letters.
        data.ascent -= data.capHeight;
        data.down = -data.lineHeight;

        // For a flipped font y grows downward, so ascent and the line step change sign, e.g. down
        // -18 becomes 18.
        if (this.fontParameter.flip) {
            data.ascent = -data.ascent;
            data.down = -data.down;
        }
    }

    @Override
    public final void dispose() {
        // Marking the textures as owned makes super.dispose free every region texture, including
        // those created per glyph, before the font data itself is disposed.
        setOwnsTexture(true);
        super.dispose();
        data.dispose();
    }

    /**
     * Glyph data that fills in characters on first lookup and gives each one its own texture page.
     */
    public static final class LazyGlyphData extends FreeTypeFontGenerator.FreeTypeBitmapFontData {
        private FreeTypeFontGenerator generator;
        private int size;
        private FreeTypeBitmapFont owner;
        /**
         * Page index for the next generated glyph; it starts at 1 and rises by one per glyph, in
         * step with the regions appended to the owner.
         */
        private int nextPage = 1;

        public LazyGlyphData(FreeTypeFontGenerator generator, int size, FreeTypeBitmapFont owner) {
            this.generator = generator;
            this.size = size;
            this.owner = owner;
        }

        @Override
        public final BitmapFont.Glyph getGlyph(char ch) {
            BitmapFont.Glyph glyph = super.getGlyph(ch);
            // Character 0 is never generated; its lookup returns whatever the loaded data holds.
            if (glyph == null && ch != 0) {
                // Renders at the stored pixel size without flipping.
                FreeTypeFontGenerator.GlyphAndBitmap glyphAndBitmap = generator.generateGlyphAndBitmap(ch, size, false);
                if (glyphAndBitmap != null && glyphAndBitmap.bitmap != null) {
                    Pixmap pixmap = glyphAndBitmap.bitmap.getPixmap(
                            com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888, Color.WHITE, 1f);
                    // The texture is uploaded from the pixmap, so the pixmap can be freed right
                    // after.
                    TextureRegion region = new TextureRegion(new Texture(pixmap));
                    pixmap.dispose();
                    // The region is appended before the glyph gets its page, so the page number
                    // points at the region just added.
                    owner.getRegions().add(region);
                    glyphAndBitmap.glyph.page = nextPage++;
                    // Caching the glyph lets the next lookup of ch be served by super.getGlyph
                    // without rendering again; a character the generator cannot render returns
                    // null and is tried again on every call.
                    super.setGlyph(ch, glyphAndBitmap.glyph);
                    setGlyphRegion(glyphAndBitmap.glyph, region);
                    glyph = glyphAndBitmap.glyph;
                } else glyph = null;
            }
            return glyph;
        }
    }
}
