/*
 * Describes one loadable asset (its class, the name callers use to find it, its internal file path
 * and its loader parameters) and converts it to and from JSON. GameAssets reads lists of these
 * from its group file and queues each one on its asset manager.
 */
package com.vallenex.sango.asset;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;

/**
 * 游戏中使用到的资源的条目
 * 用于代表资源文件里面的一个对象
 * @see GameAssets
 */
public class AssetEntry implements Json.Serializable {

    /**
     * 资源类型
     */
    public Class<?> assetType;
    /**
     * 使用到的时候所用的名字
     */
    public String name;
    /**
     * 资源文件相对于运行目录的位置
     */
    public String path;
    /**
     * 载入的时候所用的参数
     */
    public AssetLoaderParameters parameters;

    @Override
    public void write(Json json) {
        json.writeValue("type", assetType.getName());
        json.writeValue("name", name);
        json.writeValue("path", path);
        json.writeValue("parameters", parameters);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        try {
            // If the stored class name cannot be resolved, the type is left null so the rest of
            // the entry still reads.
            assetType = ClassReflection.forName(jsonData.get("type").asString());
        } catch (Exception e) {
            assetType = null;
        }
        name = jsonData.get("name").asString();
        path = jsonData.get("path").asString();
        JsonValue parameters = jsonData.get("parameters");
        // A missing or JSON-null "parameters" member gives null parameters, which the asset
        // manager treats as its default loader settings.
        this.parameters = parameters != null && !parameters.isNull() ? json.fromJson(AssetLoaderParameters.class, parameters.toString()) : null;
    }
}
